/*
 * Robolectric tests of the about screen and the web view. The first test builds AboutActivity in
 * the default locale and then in Chinese. Each time it checks the visible texts, taps every policy
 * link through the links helper and closes the screen. The second test starts a local TunerServer
 * on a free port and opens WebViewActivity at one of its pages. It fakes a two-page history and
 * checks that back walks that history before the activity finishes.
 */
package com.welridex.guitartuner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.e.b.launch.AboutActivity;
import com.welridex.guitartuner.activity.WebViewActivity;
import com.welridex.guitartuner.view.SimpleWebView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import tech.welridex.tsbe.server.TunerServer;

/** The about screen and its links, and the web view's back key. */
@RunWith(RobolectricTestRunner.class)
public class AboutWebViewTest extends ScreenTest {

    /**
     * A fresh folder for each test, removed afterwards; it holds the server's data file and pages.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Taps each link of the policy line and returns the pages they open. */
    private static String links(AboutActivity about) {
        TextView policy = about.findViewById(R.id.policyTextView);
        Spanned text = (Spanned) policy.getText();
        StringBuilder pages = new StringBuilder();
        // The expected strings depend on the order in which getSpans returns the spans.
        for (ClickableSpan span : text.getSpans(0, text.length(), ClickableSpan.class)) {
            span.onClick(policy);
            // getNextStartedActivity removes the intent from the queue, so each span is checked
            // against its own start; a span that starts nothing yields null and fails at the next
            // line.
            Intent web = shadowOf(about).getNextStartedActivity();
            assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
            pages.append(text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)))
                    .append(" -> ").append(web.getStringExtra("contentUrl")).append('\n');
        }
        return pages.toString();
    }

    @Test
    public void aboutShowsVersionYearAndPolicyLinksThenBackCloses() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        ArrayList<View> shown = new ArrayList<>();
        // Both searches add to one list, and a view matches when its text contains the string.
        about.getWindow().getDecorView().findViewsWithText(shown, "3.0.0", View.FIND_VIEWS_WITH_TEXT);
        about.getWindow().getDecorView().findViewsWithText(shown,
                "Copyright © " + Calendar.getInstance().get(Calendar.YEAR) + ".", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(2, shown.size());
        // In the default locale the line has only the privacy link; each entry ends with the
        // helper's newline.
        assertEquals("Privacy Policy -> http://www.tunerapp.example/privacy-policy/tuners\n", links(about));
        about.findViewById(R.id.backButton).performClick();
        assertTrue(about.isFinishing());

        // Affects only activities built from here on; the English instance above is already
        // finished.
        RuntimeEnvironment.setQualifiers("zh");
        about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("用户协议 -> http://www.tunerapp.example/contract/tuners\n"
                + "隐私政策 -> http://www.tunerapp.example/privacy-policy/tuners\n", links(about));
        // This time the screen is closed through the back key instead of the button.
        back(about);
        assertTrue(about.isFinishing());
    }

    @Test
    public void webViewLoadsTheGivenPageAndBackWalksItsHistoryThenCloses() throws Exception {
        // Data file for the server's constructor; /pages/a.html mirrors the pages folder beside
        // it.
        File data = folder.newFile("data.json");
        Files.write(data.toPath(), "{}".getBytes("UTF-8"));
        File pages = folder.newFolder("pages");
        Files.write(new File(pages, "a.html").toPath(), "<a href=\"b.html\">b</a>".getBytes("UTF-8"));
        // Port 0 lets the system choose a free port, which getPort reads back.
        TunerServer server = new TunerServer(0, data);
        server.start();
        try {
            String page = "http://127.0.0.1:" + server.getPort() + "/pages/a.html";
            Intent intent = new Intent(app, WebViewActivity.class).putExtra("contentUrl", page);
            WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
            SimpleWebView view = web.findViewById(R.id.webView);
            ShadowWebView shadow = shadowOf(view);
            // The shadow records the requested URL, which shows that the contentUrl extra reached
            // the view.
            assertEquals(page, shadow.getLastLoadedUrl());

            // The user follows the page's link (the host's engine records both pages).
            shadow.pushEntryToHistory(page);
            // b.html is now the newest entry, so the first back should return to a.html.
            shadow.pushEntryToHistory(page.replace("a.html", "b.html"));
            back(web);
            // With history left, back navigates and keeps the activity open.
            assertFalse(web.isFinishing());
            assertEquals(page, view.getUrl());
            back(web);
            assertTrue(web.isFinishing());
            // Once the history is used up, back finishes the activity with RESULT_OK.
            assertEquals(Activity.RESULT_OK, shadowOf(web).getResultCode());
        } finally {
            // Stops the server even when an assertion fails, so its port is freed.
            server.stop();
        }
    }
}
