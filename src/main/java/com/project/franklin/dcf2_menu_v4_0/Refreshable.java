/*
 * Contract for objects that can redraw or reload their state on request.
 */
package com.project.franklin.dcf2_menu_v4_0;

public interface Refreshable {
    void refresh();
}
