/*
 * Loads the channel frequency table from JSON into the FilterCalc of a DeviceController. It tries
 * three sources in order: a file in the public downloads folder, a private copy in internal
 * storage, and a bundled asset. Only the downloads file is checked, by comparing a hash of its
 * bytes with the HashValue field that parseTable returns; on a match, the file is copied to
 * internal storage. clearBuffer is called before each parse because an earlier rejected or failed
 * attempt may already have filled the FilterCalc.
 */
package com.project.franklin.dcf2_menu_v4_0;

import android.content.Context;
import android.os.Environment;
import android.util.JsonReader;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class FrequencyTableLoader {
    /**
     * Each loader builds its own DeviceController, and every FilterCalc call below goes through
     * it.
     */
    private DeviceController controller = new DeviceController();

    FrequencyTableLoader(){
    }

    /**
     * Loads the Frequency Table
     *
     * @param con      Context
     * @return         true if the table was correctly loaded else false
     */
    public boolean loadTable(Context con) {
        //checks if a new frequency table is available in the download folder
        try {
            File downloadDir = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DOWNLOADS); //downloads
            File file = new File(downloadDir, "cap532_FrequencyTable.json");
            Log.d("JSONFile", "loadJSON downloads");
            FileInputStream is = new FileInputStream(file);
            // A second, separate reader over the same file feeds parseTable, while is supplies the
            // raw bytes for the hash.
            FileReader fr = new FileReader(file);
            JsonReader reader = new JsonReader(fr);
            int size = is.available();
            Log.d("JSONFile", "loadJSON size: " + size);
            // available() is taken as the file length. The first 150 bytes go into one array and
            // the rest into buffer, so only the bytes after the first 150 are hashed. A 100-byte
            // file gives a size of -50, throws NegativeArraySizeException and falls through to
            // internal storage.
            byte[] buffer = new byte[size - 150];
            byte[] sha256 = new byte[150];
            is.read(sha256);
            is.read(buffer);

            //compare the files hash
            String checkHash = new String(buffer, "UTF-8");
            checkHash = checkHash.concat("HASH_SALT_PLACEHOLDER");
            // The decoded text plus a fixed suffix is hashed with String.hashCode, an int. That
            // int must equal the long HashValue parsed from the same file for the download to be
            // accepted.
            int jsonHash = checkHash.hashCode();
            Log.d("JSONFile", "json jsonHash: " + jsonHash);
             controller.getFilterCalc().clearBuffer();
            // parseTable fills the FilterCalc before the comparison is made. On a mismatch the
            // streams are closed and loading continues with internal storage, which clears the
            // buffer again.
            if (jsonHash == parseTable(reader)) {
                //copy the file to the internal storage with a new name
                Log.d("JSONFile", "saveJSON to /data/packetName");
                // The whole file, including its first 150 bytes, is copied unchanged under the
                // same name in MODE_PRIVATE, replacing any earlier copy.
                FileInputStream copyStream = new FileInputStream(file);
                size = copyStream.available();
                buffer = new byte[size];
                copyStream.read(buffer);
                copyStream.close();
                FileOutputStream stream = con.openFileOutput("cap532_FrequencyTable.json", Context.MODE_PRIVATE);
                stream.write(buffer, 0, size);
                stream.close();
                reader.close();
                fr.close();
                is.close();
                return true;
            } else {
                reader.close();
                fr.close();
                is.close();
            }
        }catch (IOException | NegativeArraySizeException e){
            e.printStackTrace();
        }
        //check the internal storage (packetName)
        try {
                Log.d("JSONFile", "loadJSON /data/packetName");
                // openFileInput throws FileNotFoundException when no copy has been saved, which
                // sends control to the asset fallback.
                FileInputStream is = con.openFileInput("cap532_FrequencyTable.json");
                int size = is.available();
                InputStreamReader isr = new InputStreamReader(is, "UTF-8");
                JsonReader reader = new JsonReader(isr);
                controller.getFilterCalc().clearBuffer();
                // The returned hash is ignored, so this copy is accepted without a check.
                parseTable(reader);
                reader.close();
                isr.close();
                is.close();
                return true;
        }catch (IOException e) {
            e.printStackTrace();
            try {
                // Checks the assets
                Log.d("JSONFile", "loadJSON assets resource");
                // This is the last source; an IOException here makes loadTable return false.
                InputStream is = con.getAssets().open("cap532_FrequencyTable.json");
                InputStreamReader isr = new InputStreamReader(is, "UTF-8");
                JsonReader reader = new JsonReader(isr);
                controller.getFilterCalc().clearBuffer();
                parseTable(reader);
                reader.close();
                isr.close();
                is.close();
                return true;

            } catch (IOException ee) {
                ee.printStackTrace();
                return false;
            }
        }
    }

    /**
     * Reads the JSON data and saves the values into the FilterCalc
     * @param reader JSON reader
     * @return       the hash value stored in the JSON
     * @throws IOException when the JSON is malformed or cut short
     */
    long parseTable(JsonReader reader) throws IOException {
        // The value stays 0 when the JSON has no HashValue key.
        long hashVal = 0;
        try {
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                if (name.equals("CountryMapping")) {
                    reader.beginArray();
                    Log.d("JSONFile", "=================CountryMapping==================");
                    while (reader.hasNext()) {
                        reader.beginObject();
                        //create a default value for Country and index
                        String country="";
                        // Entries without Index1 get 255, and entries without Country get an empty
                        // name.
                        int index1=255;
                        while(reader.hasNext()){
                            String att_name = reader.nextName();
                            if (att_name.equals("Country")) {
                                country = reader.nextString();
                            } else if (att_name.equals("Index1")) {
                                index1 = reader.nextInt();
                            } else if (att_name.equals("Index2")) {
                                // Index2 is read and discarded so the reader moves past its value.
                                reader.nextInt();
                            }
                        }
                        controller.getFilterCalc().addCountryMapping(country, index1);
                        reader.endObject();
                    }
                    reader.endArray();
                    // This runs once, after every entry of the array has been added.
                    controller.getFilterCalc().buildCountryMappings();
                } else if (name.equals("HashValue")) {
                    hashVal = reader.nextLong();
                    Log.d("JSONFile", "hashVal: " + hashVal);
                } else if (name.equals("ChannelMapCount")) {
                    int count = reader.nextInt();
                    controller.getFilterCalc().setBufferValue(count);
                    // allocateGroups follows setBufferValue and is called only when the
                    // ChannelMapCount key is present.
                    controller.getFilterCalc().allocateGroups();
                }else if(name.equals("ChannelMap")){
                    // mapIndex numbers the inner arrays from 0, so the third group of channels is
                    // stored with storeGroup(2).
                    int mapIndex = 0;
                    reader.beginArray();
                    Log.d("JSONFile", "=================ChannelMap==================");
                    while (reader.hasNext()){
                        reader.beginArray();
                        // Each inner array is one group: its entries are collected anew, built,
                        // then stored under mapIndex.
                        controller.getFilterCalc().clearBufferEntries();
                        while (reader.hasNext()){
                            reader.beginObject();
                            String att_name_2;
                            //create default values
                            String chName = "";
                            // Any field missing from a channel object is passed as 255, or as an
                            // empty name.
                            int chNumber=255, frequency=255, bandwidth=255, filter =255;
                            while (reader.hasNext()){
                                att_name_2 = reader.nextName();
                                if (att_name_2.equals("ChName")) {
                                    chName = reader.nextString();
                                } else if (att_name_2.equals("ChNumber")) {
                                    chNumber = reader.nextInt();
                                } else if (att_name_2.equals("Frequency")) {
                                    frequency = reader.nextInt();
                                } else if (att_name_2.equals("Bandwidth")) {
                                    bandwidth = reader.nextInt();
                                } else if (att_name_2.equals("Filter")) {
                                    filter = reader.nextInt();
                                }
                            }
                            controller.getFilterCalc().addBufferChannel(chNumber,chName,frequency,bandwidth,filter);
                            reader.endObject();
                        }
                        reader.endArray();
                        controller.getFilterCalc().buildChannelEntries();
                        controller.getFilterCalc().storeGroup(mapIndex);
                        mapIndex++;
                    }
                    reader.endArray();
                }
            }
            reader.endObject();
        }catch (IOException e){
            e.printStackTrace();
            // Rethrowing after logging lets loadTable move on to its next source.
            throw e;
        }
        return hashVal;
    }
}
