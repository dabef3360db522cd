/*
 * Bound service that keeps a list of channels filled with random figures, and a parallel list of
 * slots that can each point at one channel. createLabels must run once before updateData, which
 * regenerates every channel in place by index and then calls the registered listener's refresh.
 * Clients get the service instance through LocalBinder and read channel and slot data by index,
 * with no checks beyond ArrayList's own.
 */
package com.project.franklin.dcf2_menu_v4_0;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import java.util.ArrayList;

public class SpectrumService extends Service {

    private final static String TAG = "SpectrumService";
    private LocalBinder binder;
   
	/**
	 * Static, so shared by every instance. Channels run from startChannel through startChannel +
	 * channelSpan inclusive, 7 to 69, giving 63 channels and 63 slots.
	 */
	protected static int startChannel = 7;
    protected static int channelSpan = 62;
    protected ArrayList<Channel> channels = new ArrayList<Channel>();
    protected ArrayList<Slot> slots = new ArrayList<Slot>();
	protected Refreshable listener;
    
    class Channel
    {
        String name;
        ArrayList<Integer> values;
        int frequency;

        Channel(String _name, int _frequency, ArrayList<Integer> _values) {
            name = _name;
            frequency = _frequency;
            values = _values;
        }

        String getName()
        {
            return name;
        }

        ArrayList<Integer> getValues()
        {
            return values;
        }

        void setName(String _name)
        {
            name = _name;
        }

        void setFrequency(int _frequency)
        {
            frequency = _frequency;
        }

        void setValues(ArrayList<Integer> _values)
        {
            values = _values;
        }
    }

    class Slot
    {
        /**
         * -1 marks a slot with no assigned channel, for which getSlotValues returns null.
         */
        int channel = -1;
        int level = -1;

        void setChannel(int _channel)
        {
            channel = _channel;
        }

        int getChannel()
        {
            return channel;
        }

        void setLevel(int _level)
        {
            level = _level;
        }

        /**
         * Always -1, whatever the slot holds.
         */
        int getFallbackChannel()
        {
            return -1;
        }
    }

	public void createLabels() {

        Log.e("SpectrumService", "createLabels");
        int x = startChannel;

        // Each pass appends one channel and one empty slot, so every slot starts out paired with
        // no channel.
        while (x <= startChannel + channelSpan)
        {
            // randomInRange(30, 90) gives 90-119, since range comes first and start second.
            int frequency = randomInRange(30, 90);
            ArrayList<Integer> values = new ArrayList<>();

            for (int y = 0; y < 5; y++)
            {
                int rand = randomInRange(50, 90);
                // Draws fall in 90-139, and a draw of exactly 90 is stored as 0, so each value is
                // 0 or 91-139.
                if (rand == 90) values.add(0);
                else values.add(rand);
            }

            Channel channel = new Channel(String.format("CH" + x), frequency, values);
            channels.add(channel);

            Slot slot = new Slot();
            slots.add(slot);
            x++;
        }
    }
	
    public ArrayList<Integer> getSlotValues(int slotIndex)
    {
        // The slot's channel is used directly as an index into channels.
        int channelIndex = slots.get(slotIndex).getChannel();
        if (channelIndex != -1)
            return channels.get(channelIndex).getValues();
        else return null;
    }

    public void updateData()
    {
        Log.e("SpectrumService", "updateData");
        int x = startChannel;
        int i = 0;
        while (x <= startChannel + channelSpan)
        {
            int frequency = randomInRange(30, 90);
            ArrayList<Integer> values = new ArrayList<>();

            for (int y = 0; y < 5; y++)
            {
                int rand = randomInRange(50, 90);
                if (rand == 90) values.add(0);
                else values.add(rand);
            }
            // Reuses channel objects by position, so createLabels must already have filled the
            // list, or get throws IndexOutOfBoundsException.
            Channel channel = channels.get(i);
            channel.setName(String.format("CH" + x));
            channel.setFrequency(frequency);
            channel.setValues(values);
            x++;
            i++;
        }

        // The listener is told only after every channel has been replaced.
        if (listener != null) listener.refresh();
    }

    public int getSlotChannel(int slotIndex)
    {
        return slots.get(slotIndex).getChannel();
    }

    public ArrayList<Integer> getChannelValues(int index)
    {
        return channels.get(index).getValues();
    }

    @Override
    public IBinder onBind(Intent intent) {
	    Log.e(TAG, "onBind");
        // A new binder is made on each bind, but each one returns this same service.
        binder = new LocalBinder();
        return binder;
    }

    @Override
    public void onCreate() {
	    Log.e(TAG, "onCreate");
        super.onCreate();
    }

    @Override
    public void onDestroy() {
	    Log.e(TAG, "onDestroy");
	    super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
	    Log.e(TAG, "onStartCommand");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean onUnbind(Intent intent) {
	    Log.e(TAG, "onUnbind");
        return super.onUnbind(intent);
    }

    public int randomInRange(int range, int start)
    {
        // Returns an int from start to start + range - 1; range 50 and start 90 give 90-139.
        return (int) (Math.random() * range) + start;
    }

    public int getChannelCount()
    {
        return channels.size();
    }
    public String getChannelName(int index)
    {
        return channels.get(index).getName();
    }

	/**
	 * getSlotValues later uses channel as an index into channels, so it must be in range or -1.
	 */
	public void setSlot(int index, int channel, int averageLevel) {
		
		slots.get(index).setChannel(channel);
		slots.get(index).setLevel(averageLevel);
	}

	public int getSlotFallback(int slotIndex) {
		return slots.get(slotIndex).getFallbackChannel();
	}

    class LocalBinder extends Binder {
        public SpectrumService getService() {
            return SpectrumService.this;
        }
    }

    /**
     * Only one listener is kept: a later call replaces it, and null stops refresh calls.
     */
    public void setListener(Refreshable gridActivity) {
        listener = gridActivity;
    }
}
