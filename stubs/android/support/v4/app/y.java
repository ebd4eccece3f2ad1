package android.support.v4.app;

import android.app.Notification;
import android.content.Context;

/**
 * Stand-in for the support library's notification helper under the names the app calls. Its
 * builder c hands on to the served NotificationCompat.Builder.
 */
public class y {

    public static class c {
        private final NotificationCompat.Builder builder;
        /** The notification being built; the app sets its contentView. */
        public Notification M = new Notification();

        public c(Context context, byte unused) {
            builder = new NotificationCompat.Builder(context);
        }

        public c a(CharSequence title) {
            builder.setContentTitle(title);
            return this;
        }

        public c a(int smallIcon) {
            builder.setSmallIcon(smallIcon);
            return this;
        }

        public c b(int priority) {
            builder.setPriority(priority);
            return this;
        }

        /** Builds the notification, with the content view set on M. */
        public Notification a() {
            builder.setContent(M.contentView);
            return builder.build();
        }
    }
}
