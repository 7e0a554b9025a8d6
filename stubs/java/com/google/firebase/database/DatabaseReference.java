// Stand-in for the Firebase Realtime Database client written for this project: a path in one database.
// A single-value read fetches <databaseUrl>/<path>.json over HTTP on a background thread, parses it into a
// DataSnapshot and posts onDataChange (or onCancelled on failure) to the main thread.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;
import android.util.JsonReader;
import android.util.JsonToken;
import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DatabaseReference {
    private static final String TAG = "FirebaseDatabase";
    private static final OkHttpClient client = new OkHttpClient();

    private final FirebaseDatabase database;
    private final String path;

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        // Each read starts its own thread and makes a fresh HTTP GET. The real client serves reads
        // from its cache over one shared connection. While offline, the real client waits for the
        // connection instead of failing. So the onCancelled that an I/O error or HTTP status gives
        // here has no match in the real client, which calls it only when the server refuses the
        // read.
        new Thread(() -> {
            try {
                final DataSnapshot snapshot = new DataSnapshot(fetch());
                mainHandler.post(() -> listener.onDataChange(snapshot));
            } catch (IOException | RuntimeException e) {
                Log.w(TAG, "read failed: " + database.url + "/" + path, e);
                mainHandler.post(() -> listener.onCancelled(new DatabaseError()));
            }
        }, TAG).start();
    }

    private Object fetch() throws IOException {
        Request request = new Request.Builder().url(database.url + "/" + encodedPath() + ".json").build();
        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            JsonReader reader = new JsonReader(response.body().charStream());
            // A node that is a leaf or missing answers with a bare value such as "null".
            reader.setLenient(true);
            return read(reader);
        }
    }

    /** Each segment is percent-encoded, so keys with spaces or symbols reach the server literally. */
    private String encodedPath() throws UnsupportedEncodingException {
        StringBuilder encoded = new StringBuilder();
        for (String segment : path.split("/")) {
            if (segment.isEmpty()) {
                continue;
            }
            if (encoded.length() > 0) {
                encoded.append('/');
            }
            encoded.append(URLEncoder.encode(segment, "UTF-8").replace("+", "%20"));
        }
        return encoded.toString();
    }

    private static Object read(JsonReader reader) throws IOException {
        JsonToken token = reader.peek();
        switch (token) {
            case BEGIN_OBJECT:
                Map<String, Object> map = new LinkedHashMap<>();
                reader.beginObject();
                while (reader.hasNext()) {
                    map.put(reader.nextName(), read(reader));
                }
                reader.endObject();
                return map;
            case BEGIN_ARRAY:
                List<Object> list = new ArrayList<>();
                reader.beginArray();
                while (reader.hasNext()) {
                    list.add(read(reader));
                }
                reader.endArray();
                return list;
            case STRING:
                return reader.nextString();
            case NUMBER:
                String number = reader.nextString();
                try {
                    return Long.parseLong(number);
                } catch (NumberFormatException e) {
                    return Double.parseDouble(number);
                }
            case BOOLEAN:
                return reader.nextBoolean();
            case NULL:
                reader.nextNull();
                return null;
            default:
                throw new IOException("unexpected JSON token " + token);
        }
    }
}
