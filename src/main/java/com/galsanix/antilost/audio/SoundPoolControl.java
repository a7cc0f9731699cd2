/*
 * Plays sound resources through one SoundPool whose audio stream type is chosen at construction
 * from the application's test number, with the alarm stream as the default. starSoundPool loads a
 * resource and returns its sample ID at once. A one-shot Timer then posts a message to the Handler
 * 500 ms later, and the Handler plays the sample and stores the returned stream ID in streamIds.
 * The stop, pause and resume calls find the stream through that map, so they only reach a stream
 * once the delayed play has run.
 */
package com.galsanix.antilost.audio;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Message;
import android.util.SparseIntArray;

import com.galsanix.antilost.MyApplication;

import java.util.Timer;
import java.util.TimerTask;

public class SoundPoolControl {

    private SoundPool soundPool;
    /**
     * Built with no explicit Looper, so it runs its callback on the thread that created this
     * object, which must have a Looper.
     */
    private Handler mHandler;
    // Each sample ID mapped to the stream ID that its latest play returned.
    private final SparseIntArray streamIds = new SparseIntArray();

    public SoundPoolControl() {
        mHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // arg1 carries the sample ID and arg2 the SoundPool loop count, where 0 plays once
                // and -1 loops forever. Volume and rate are both 1.
                if (msg.what == 1) {
                    streamIds.put(msg.arg1, soundPool.play(msg.arg1, 1, 1, 0, msg.arg2, 1));
                }
                return false;
            }
        });
        // Every case allows at most 20 simultaneous streams and only changes the stream type.
        switch (MyApplication.instance.getTestNumber()) {
            case 1:
                soundPool = new SoundPool(20, AudioManager.STREAM_DTMF, 5);
                break;
            case 2:
                soundPool = new SoundPool(20, AudioManager.STREAM_MUSIC, 5);
                break;
            case 3:
                soundPool = new SoundPool(20, AudioManager.STREAM_NOTIFICATION, 5);
                break;
            case 4:
                soundPool = new SoundPool(20, AudioManager.STREAM_RING, 5);
                break;
            case 5:
                soundPool = new SoundPool(20, AudioManager.STREAM_SYSTEM, 5);
                break;
            case 6:
                soundPool = new SoundPool(20, AudioManager.STREAM_VOICE_CALL, 5);
                break;
            default:
                soundPool = new SoundPool(20, AudioManager.STREAM_ALARM, 5);
                break;
        }
    }

    private SoundPool getSoundPool() {
        soundPool = new SoundPool(20, AudioManager.STREAM_ALARM, 5);
        return soundPool;
    }

    public int starSoundPool(Context context, int music, int looptime) {
        // The returned value is this load's sample ID; stop, pause, resume and remove take it.
        final int sourceid = soundPool.load(context, music, 1);
        final int loop = looptime;

        // Loading is asynchronous, so playback is delayed to give the sample time to load
        final Timer mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = 1;
                message.arg1 = sourceid;
                message.arg2 = loop;
                mHandler.sendMessage(message);
                // Cancelling ends the Timer thread after its single run.
                mTimer.cancel();
            }
        }, 500);
        return sourceid;
    }

    /**
     * An ID that was never played gives 0 from SparseIntArray.get.
     */
    public void stopSoundPool(int sourceid) {
        soundPool.stop(streamIds.get(sourceid));
    }

    public void pauseSoundPool(int sourceid) {
        soundPool.pause(streamIds.get(sourceid));
    }

    public void restartSoundPool(int sourceid) {
        soundPool.resume(streamIds.get(sourceid));
    }

    public void removeSoundPool(int sourceid) {
        soundPool.unload(sourceid);
    }

}
