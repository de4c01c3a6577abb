// The start command's driver (not a test, not part of the app): under Robolectric, the app's host here, it
// starts the stand-in server, launches MainActivity as the launcher does with the package signed as an
// installer leaves it, acts as a user (accepts the terms, grants storage) and prints what each screen shows
// until MainPage lists its first page of posters. Run: mvn test -Dtest=StartApp (see README).
package stubserver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.elderix.cotomoviesandtvinfo.cocomovies.freemovi.SONYCRACKE2019.AppUtils;
import com.elderix.cotomoviesandtvinfo.cocomovies.freemovi.SONYCRACKE2019.MainActivity;
import com.elderix.cotomoviesandtvinfo.cocomovies.freemovi.SONYCRACKE2019.MainPage;
import com.elderix.cotomoviesandtvinfo.cocomovies.freemovi.SONYCRACKE2019.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        StubServer server = new StubServer(AppUtils.getPrimaryKey(), AppUtils.getSecondaryKey());
        System.setProperty("stub.server", server.start());
        System.out.println("stub server: " + server.baseUrl());
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature("3082")};

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog terms = (AlertDialog) ShadowDialog.getLatestDialog();
        System.out.println("MainActivity: terms dialog, buttons '" + terms.getButton(DialogInterface.BUTTON_POSITIVE).getText()
                + "' / '" + terms.getButton(DialogInterface.BUTTON_NEUTRAL).getText() + "'");
        terms.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        System.out.println("user: accepts the terms");

        waitUntil(() -> shadowOf(main).getLastRequestedPermission() != null);
        String[] asked = shadowOf(main).getLastRequestedPermission().requestedPermissions;
        System.out.println("MainActivity: asks for " + String.join(", ", asked));
        shadowOf(main).getNextStartedActivity();
        // Unlike Android, Robolectric shows no permission prompt and never answers
        // requestPermissions itself. The grant is therefore delivered by calling the result
        // callback directly, with both permissions granted.
        main.onRequestPermissionsResult(112, asked,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        System.out.println("user: grants them");

        waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent next = shadowOf(main).getNextStartedActivity();
        System.out.println("MainActivity: opens " + next.getComponent().getShortClassName());
        // Robolectric only records startActivity calls, where Android would launch the screen, so
        // the recorded intent is built into MainPage here.
        Activity page = Robolectric.buildActivity(MainPage.class, next).setup().get();
        RecyclerView grid = page.findViewById(R.id.recyclerView);
        waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() > 0);
        System.out.println("MainPage: title '" + ((TextView) page.findViewById(R.id.toolbarText)).getText() + "'");
        System.out.println("MainPage: posters " + grid.getAdapter().getItemCount());
        server.stop();
    }

    private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the app did not get there");
            }
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
