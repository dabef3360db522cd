package com.project.franklin.dcf2_menu_v4_0;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

/** The frequency-table file's fall-back order and the layout of the table the builder makes. */
public class TableFileTest extends AppTest {
    final ChannelTable table = new DeviceController().getFilterCalc();
    final File downloads = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
            "cap532_FrequencyTable.json");

    /** A table file of the given countries, all on one map; its first 150 bytes hold the hash of the rest. */
    void writeDownloads(boolean goodHash, String... countries) throws Exception {
        StringBuilder body = new StringBuilder("\"CountryMapping\":[");
        for (String country : countries)
            body.append(body.charAt(body.length() - 1) == '[' ? "" : ",").append("{\"Country\":\"").append(country).append("\",\"Index1\":0}");
        body.append("],\"ChannelMapCount\":1,\"ChannelMap\":[[{\"ChName\":\"E21\",\"Frequency\":474000,\"Bandwidth\":8,\"Filter\":1}]]}");
        int hash = (body + "HASH_SALT_PLACEHOLDER").hashCode() + (goodHash ? 0 : 1);
        StringBuilder head = new StringBuilder("{\"HashValue\":" + hash + ",");
        while (head.length() < 150)
            head.append(' ');
        downloads.getParentFile().mkdirs();
        Files.write(downloads.toPath(), (head.toString() + body).getBytes(StandardCharsets.UTF_8));
    }

    int loadedCountries() {
        assertTrue(new FrequencyTableLoader().loadTable(app));
        return table.getSortedCountryMappings().length;
    }

    @Test
    public void downloadsWithItsHashThenStoredCopyThenAsset() throws Exception {
        assertEquals(8, loadedCountries());
        writeDownloads(true, "FRA", "BEL");
        assertEquals(2, loadedCountries());
        assertTrue(new File(app.getFilesDir(), "cap532_FrequencyTable.json").exists());
        writeDownloads(false, "FRA", "BEL", "CHE");
        assertEquals(2, loadedCountries());
        new File(app.getFilesDir(), "cap532_FrequencyTable.json").delete();
        assertEquals(8, loadedCountries());
        // A file shorter than its hash block is no table either.
        Files.write(downloads.toPath(), "{}".getBytes(StandardCharsets.UTF_8));
        assertEquals(8, loadedCountries());
    }

    @Test
    public void builderWritesHeaderCountriesMapsAndPadding() {
        new FrequencyTableLoader().loadTable(app);
        table.clearNames();
        table.addName("FRA");
        table.addName("ITA");
        table.addName("DEU");
        ChannelTableBuilder builder = new ChannelTableBuilder();
        int size = builder.buildFromChannelTable(table);
        byte[] data = builder.getUpdateData();
        // header: index, option 0xff, 3 countries, 2 maps (FRA and DEU share map 0), 0
        assertEquals("[0, -1, 3, 2, 0]", Arrays.toString(Arrays.copyOf(data, 5)));
        // country rows: table index and 0xff; FRA and DEU share table 0
        assertEquals("[0, -1, 1, -1, 0, -1, 0, 0]", Arrays.toString(Arrays.copyOfRange(data, 5, 13)));
        assertEquals("FRAITADEU", new String(data, 65, 9, StandardCharsets.UTF_8));
        // channel infos start after the country part padded from 155 to 156 bytes: E05 of map 0
        int e05 = 177500 | 7 << 20;
        assertEquals("[0, " + (byte) e05 + ", " + (byte) (e05 >> 8) + ", " + (byte) (e05 >> 16) + ", " + (byte) (e05 >> 24) + "]",
                Arrays.toString(Arrays.copyOfRange(data, 155, 160)));
        // the second map's first channel is E21 of ITA, 75 channel infos later
        assertEquals(474000 | 8 << 20 | 1 << 30, java.nio.ByteBuffer.wrap(data, 156 + 300, 4).order(java.nio.ByteOrder.LITTLE_ENDIAN).getInt());
        assertEquals("E05", new String(data, 156 + 1500, 3, StandardCharsets.UTF_8));
        assertEquals(156 + 1500 + 1125 + 3, size);
        assertEquals(0, size % 4);
        // A two-letter channel name fills its three bytes from the start.
        table.getChannelGroup(0)[0].setLabel("E5");
        builder = new ChannelTableBuilder();
        builder.buildFromChannelTable(table);
        assertEquals("E5\0", new String(builder.getUpdateData(), 156 + 1500, 3, StandardCharsets.UTF_8));
    }
}
