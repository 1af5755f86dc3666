package app.alarm;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.List;

/**
 * One reminder. It travels in the alarm intent as text: Java serialization in Base64.
 */
public class AlarmInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public int id;
    public String title, text, note, tone;
    public long timestamp;
    /** The screen a tap on the notification opens. */
    public Class<?> activityClass;
    /** Holds the notification's small icon id (R.drawable.ic_launcher), not a repeat setting. */
    public int repeat;
    public List<Long> days;

    public static String encode(AlarmInfo info) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(info);
        }
        return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
    }

    public static AlarmInfo decode(String text) throws IOException, ClassNotFoundException {
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(text, Base64.NO_WRAP)))) {
            return (AlarmInfo) in.readObject();
        }
    }
}
