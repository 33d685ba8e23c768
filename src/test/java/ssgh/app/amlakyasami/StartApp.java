package ssgh.app.amlakyasami;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start, not a test: the backend stand-in with its sample data, then the manifest's
 * launcher activity in the Robolectric host, printing each screen as it opens, until the menu
 * shows its offers. Run alone with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        AppHost.startBackend(null);
        AppHost.trackTopActivity();
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        while (intent != null) {
            final Activity screen = AppHost.launch(intent);
            print(screen);
            if (screen instanceof MenuActivity) {
                final RecyclerView offers = screen.findViewById(R.id.specialRv);
                AppHost.waitFor(20000, () -> offers.getAdapter().getItemCount() > 0);
                print(screen);
                return;
            }
            intent = AppHost.nextStarted(20000);
        }
    }

    private static void print(Activity screen) {
        System.out.println("== " + screen.getClass().getSimpleName());
        for (String text : AppHost.texts(screen.getWindow().getDecorView())) System.out.println("   " + text);
    }
}
