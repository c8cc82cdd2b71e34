// Stand-in for the Baidu speech SDK's EventManagerFactory (the real SDK is not in any registry).
// There is no microphone or recogniser here: the recogniser "hears" only the text given to
// setHeardText, and reports it through the usual asr.* events, posted on the main thread.
package com.baidu.speech;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class EventManagerFactory {
    private static volatile String heardText;

    private EventManagerFactory() {
    }

    /** Test/run hook: the text the next started session hears; null means nothing is heard. */
    public static void setHeardText(String text) {
        heardText = text;
    }

    public static EventManager create(Context context, String name) {
        return new Recognizer();
    }

    private static final class Recognizer implements EventManager {
        private final Handler handler = new Handler(Looper.getMainLooper());
        private final List<EventListener> listeners = new CopyOnWriteArrayList<>();
        // Bumped on cancel so events already posted for the cancelled session are dropped.
        private volatile int generation;
        private boolean heard;

        @Override
        public void send(String name, String params, byte[] data, int offset, int length) {
            if ("asr.start".equals(name)) {
                String text = heardText;
                heard = text != null;
                post("asr.ready", "{}");
                if (text != null) {
                    post("asr.partial", partial(text));
                }
            } else if ("asr.stop".equals(name)) {
                post("asr.finish", heard ? "{\"error\":0}" : "{\"error\":7,\"desc\":\"No speech\"}");
                heard = false;
            } else if ("asr.cancel".equals(name)) {
                generation++;
                heard = false;
            }
        }

        private static String partial(String text) {
            try {
                JSONObject json = new JSONObject();
                json.put("results_recognition", new JSONArray().put(text));
                json.put("result_type", "partial_result");
                return json.toString();
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }

        private void post(final String name, final String params) {
            final int posted = generation;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (posted != generation) return;
                    for (EventListener listener : listeners) {
                        listener.onEvent(name, params, null, 0, 0);
                    }
                }
            });
        }

        @Override
        public void registerListener(EventListener listener) {
            if (listener != null && !listeners.contains(listener)) listeners.add(listener);
        }

        @Override
        public void unregisterListener(EventListener listener) {
            listeners.remove(listener);
        }
    }
}
