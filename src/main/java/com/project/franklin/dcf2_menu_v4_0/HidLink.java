/*
 * Marker type for a device link that carries no methods of its own.
 */
package com.project.franklin.dcf2_menu_v4_0;

public interface HidLink {
}
