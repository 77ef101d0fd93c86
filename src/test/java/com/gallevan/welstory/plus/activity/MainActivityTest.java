/*
 * Robolectric tests of MainActivity's web view shell: the start URL and user-agent token, the
 * JavaScript bridge named android that stores and lists picks, link routing, Back handling, the
 * SSL prompt and cache cleanup on destroy. setUp seeds the push token in prefs and the ANDROID_ID
 * before it builds the activity. Bridge calls go through reflection, and afterwards the main
 * looper is idled so that posted work runs. Answers are read back from the last javascript: URL
 * the activity loaded. JSON sent to the bridge and JSON returned from it are both base64 of UTF-8
 * text.
 */
package com.gallevan.welstory.plus.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.gallevan.welstory.plus.R;

import java.io.File;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.security.Provider;
import java.security.Security;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Script URL expected as the last load once a page has finished and the banner step has run.
     */
    private static final String SHOW_BANNER = "javascript:show_banner();";

    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private WebView webView;
    private ShadowWebView shadowWebView;
    private WebViewClient client;

    /**
     * The prefs token and ANDROID_ID are written before setup() runs onCreate, because the start
     * URL assertion expects push1 and device1 to be in it.
     */
    @Before
    public void setUp() {
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("prefs", Context.MODE_PRIVATE).edit().putString("push_token", "push1").commit();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device1");
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        webView = main.findViewById(R.id.webView);
        shadowWebView = shadowOf(webView);
        client = shadowWebView.getWebViewClient();
    }

    /**
     * Advances the main looper clock by the given time and runs the tasks that are due by then; 0
     * runs only what is already due.
     */
    private void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Looks up the object registered as android and invokes its one-String method by name.
     * setAccessible lets reflection call it even when its class is not public. idle(0) then runs
     * anything the method posted to the main thread, such as the answer URL load.
     */
    private void call(String method, String arg) throws Exception {
        Object bridge = shadowWebView.getJavascriptInterface("android");
        Method bridgeMethod = bridge.getClass().getMethod(method, String.class);
        bridgeMethod.setAccessible(true);
        bridgeMethod.invoke(bridge, arg);
        idle(0);
    }

    /**
     * Builds a complete pick in the form the bridge expects: every field is a string, and both
     * names end with the recipe number.
     */
    private static JSONObject pick(String memberId, String recipeNo) throws Exception {
        return new JSONObject().put("memberId", memberId).put("recipeNo", recipeNo).put("recipeName", "비빔밥 " + recipeNo)
                .put("recipeNameEn", "Bibimbap " + recipeNo).put("courseName", "A코스").put("mealType", "2")
                .put("explain", "채소 듬뿍").put("calorie", "650");
    }

    /**
     * Sends the JSON as base64 of its UTF-8 bytes; Base64.DEFAULT wraps long output with newlines,
     * so larger picks reach the bridge as multi-line text.
     */
    private void callWithJson(String method, JSONObject json) throws Exception {
        call(method, Base64.encodeToString(json.toString().getBytes("UTF-8"), Base64.DEFAULT));
    }

    /** Saves each "member:recipe" pick through the bridge, in order. */
    private void addPicks(String... picks) throws Exception {
        for (String memberAndRecipe : picks) {
            // For example, "m1:101" splits into memberId m1 and recipeNo 101.
            String[] parts = memberAndRecipe.split(":");
            callWithJson("addZzim", pick(parts[0], parts[1]));
        }
    }

    /** Decodes the base64 JSON array that the page's callback receives. */
    private JSONArray answer(String callback) throws Exception {
        // Expects javascript:callback('...'); the prefix is cut from the front and the two
        // characters ') from the end before decoding.
        String url = shadowWebView.getLastLoadedUrl();
        String prefix = "javascript:" + callback + "('";
        assertTrue(url, url.startsWith(prefix) && url.endsWith("')"));
        return new JSONArray(new String(Base64.decode(url.substring(prefix.length(), url.length() - 2), Base64.DEFAULT), "UTF-8"));
    }

    private void assertPlainToken(String plain) {
        // The plain token must be t1, then today's date as yyyyMMdd, then t2, then exactly four
        // digits; Pattern.quote keeps any regex characters in the resources literal.
        String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
        String expected = Pattern.quote(main.getString(R.string.t1) + today + main.getString(R.string.t2)) + "\\d{4}";
        assertTrue(plain, plain.matches(expected));
    }

    /**
     * The agent must be the default agent followed by the token, and the token starts with <w.
     * Those two characters after the default are skipped before decrypting.
     */
    private void assertUserAgentCarriesToken(String defaultAgent) throws Exception {
        String agent = webView.getSettings().getUserAgentString();
        assertTrue(agent, agent.startsWith(defaultAgent + "<w"));
        assertPlainToken(main.decryptToken(agent.substring(defaultAgent.length() + 2)));
    }

    @Test
    public void startPageLoadsWithTokenDeviceAndUserAgent() throws Exception {
        // The start page is login_simple.do with app id 1001, the push token and the device id
        // seeded in setUp.
        assertTrue(shadowWebView.getLastLoadedUrl().endsWith("login_simple.do?app_id=1001&push_token=push1&device_id=device1"));
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        // userAgent keeps the agent without the token and is the base every later check compares
        // against.
        String defaultAgent = main.userAgent;
        assertUserAgentCarriesToken(defaultAgent);

        // Overwriting the agent shows that page start puts the token back instead of keeping
        // whatever is set.
        webView.getSettings().setUserAgentString("other");
        client.onPageStarted(webView, "https://site.example/menu_today.do", null);
        assertUserAgentCarriesToken(defaultAgent);
        assertEquals(View.VISIBLE, main.findViewById(R.id.progressBar).getVisibility());
        assertEquals(View.INVISIBLE, webView.getVisibility());

        // After finish the progress bar is gone, the page is visible and the banner script has
        // loaded; idle(0) lets the posted call run.
        client.onPageFinished(webView, "https://site.example/menu_today.do");
        idle(0);
        assertEquals(View.GONE, main.findViewById(R.id.progressBar).getVisibility());
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertEquals(SHOW_BANNER, shadowWebView.getLastLoadedUrl());

        webView.getSettings().setUserAgentString("other");
        // A pause and resume must also restore the tokened agent.
        controller.pause().resume();
        assertUserAgentCarriesToken(defaultAgent);
    }

    @Test
    public void tokenDecryptsToTimestampBetweenPlaceholders() throws Exception {
        // Of the providers here only Bouncy Castle takes an IV in ECB mode; the others reject it.
        Provider bouncyCastle = Security.getProvider("BC");
        // Provider positions are 1-based, hence the +1, and the finally block puts the provider
        // back at that same place so later tests see the usual order.
        int position = Arrays.asList(Security.getProviders()).indexOf(bouncyCastle) + 1;
        Security.removeProvider("BC");
        try {
            // Round trip: the output of encryptTimestampToken, minus its <w marker, must decrypt
            // to the expected plain text.
            String token = main.encryptTimestampToken();
            assertTrue(token.startsWith("<w"));
            assertPlainToken(main.decryptToken(token.substring(2)));
        } finally {
            Security.insertProviderAt(bouncyCastle, position);
        }
    }

    @Test
    public void addZzimStoresCompletePicksOnly() throws Exception {
        JSONObject incomplete = pick("m1", "101");
        // Without calorie the pick is incomplete, and the bridge must load nothing, so the last
        // URL stays the start page.
        incomplete.remove("calorie");
        String startUrl = shadowWebView.getLastLoadedUrl();
        callWithJson("addZzim", incomplete);
        assertEquals(startUrl, shadowWebView.getLastLoadedUrl());

        addPicks("m1:101");
        // A stored pick answers through addZzimResult with a fixed message.
        assertEquals("javascript:addZzimResult('찜하였습니다.')", shadowWebView.getLastLoadedUrl());
        call("listZzimCode", "m1");
        assertEquals("[101]", answer("listZzimCode").toString());
    }

    @Test
    public void listZzimAnswersTheMembersDistinctPicksNewestFirst() throws Exception {
        // m1 picks 102 twice and m2's pick belongs to another member, so m1's distinct list holds
        // two entries with 102 first.
        addPicks("m1:101", "m2:300", "m1:102", "m1:102");

        call("listZzim", "m1");
        JSONArray picks = answer("listZzim");
        assertEquals(2, picks.length());
        JSONObject newest = picks.getJSONObject(0);
        // Numbers come back as JSON numbers (recipeNo and mealType as ints), and regDate is today
        // as yyyy.MM.dd; every other field must round-trip unchanged.
        JSONObject expected = pick("m1", "102").put("recipeNo", 102).put("mealType", 2)
                .put("regDate", new SimpleDateFormat("yyyy.MM.dd").format(new Date()));
        // Equal key counts together with the per-key loop mean newest has exactly the expected
        // keys and no extras.
        assertEquals(expected.length(), newest.length());
        for (Iterator<String> keys = expected.keys(); keys.hasNext(); ) {
            String key = keys.next();
            assertEquals(key, expected.get(key), newest.get(key));
        }
        assertEquals(101, picks.getJSONObject(1).getInt("recipeNo"));
    }

    @Test
    public void listZzimCodeAnswersTheMembersRecipeNumbersNewestFirst() throws Exception {
        // Unlike listZzim, duplicates stay. m1's picks 101, 102, 101 reversed are again 101, 102,
        // 101, while m2's 300 is left out.
        addPicks("m1:101", "m2:300", "m1:102", "m1:101");

        call("listZzimCode", "m1");
        assertEquals("[101,102,101]", answer("listZzimCode").toString());
    }

    @Test
    public void delZzimRemovesEveryPickOfThatRecipeOrReportsFailure() throws Exception {
        // The two m1 picks of 101 show that every copy is removed, and m2's 101 shows that removal
        // is per member.
        addPicks("m1:101", "m1:101", "m1:102", "m2:101");
        JSONObject removal = new JSONObject().put("memberId", "m1").put("recipeNo", "101");

        callWithJson("delZzim", removal);
        assertEquals("javascript:delZzimResult('찜을 해제하였습니다.')", shadowWebView.getLastLoadedUrl());
        call("listZzimCode", "m1");
        assertEquals("[102]", answer("listZzimCode").toString());
        call("listZzimCode", "m2");
        assertEquals("[101]", answer("listZzimCode").toString());

        // The same removal again finds nothing to delete and answers with the failure message
        // through delZzimResult.
        callWithJson("delZzim", removal);
        assertEquals("javascript:delZzimResult('찜해제에 실패하였습니다. 나중에 다시 시도해 주세요.')", shadowWebView.getLastLoadedUrl());
    }

    @Test
    public void listedLinksOpenOutsideAndOthersLoadInTheWebView() {
        // Links the activity must hand to another app: listed site pages, a few outside domains, a
        // market: URI and two intro pages.
        String[] outside = {
                "https://site.example/member/join/agree.jsp", "https://site.example/member/findId.jsp",
                "https://site.example/clause.do?tabName=terms", "https://site.example/clause.do?tabName=private",
                "https://site.example/clause.do?tabName=market", "https://site.example/customer/qaWrite.jsp",
                "https://play.google.com/store/apps/details?id=com.gallevan.welstory.plus", "https://www.welstorymall.com/",
                "https://www.myfrigga.com/", "https://site.example/event.do?no=1", "market://details?id=app",
                "https://welhc.welstory.com/intro/intro_health_native.html", "https://welhc.welstory.com/intro/intro_android.html"
        };
        String startUrl = shadowWebView.getLastLoadedUrl();
        // Both overloads, the String one and the WebResourceRequest one, must return true and fire
        // a VIEW intent, and the web view must not load any of these links.
        for (String url : outside) {
            assertTrue(url, client.shouldOverrideUrlLoading(webView, url));
            assertOpenedOutside(url);
            assertTrue(url, client.shouldOverrideUrlLoading(webView, request(url)));
            assertOpenedOutside(url);
        }
        assertEquals(startUrl, shadowWebView.getLastLoadedUrl());

        // Any other link is also claimed with true but loaded in this web view, with the banner
        // script loaded one second later.
        String menu = "https://site.example/menu_today.do";
        assertTrue(client.shouldOverrideUrlLoading(webView, menu));
        assertLoadedWithBannerLater(menu);
        assertTrue(client.shouldOverrideUrlLoading(webView, request(menu)));
        assertLoadedWithBannerLater(menu);
        // No intent was fired for the menu link.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /**
     * Dynamic proxy that answers every WebResourceRequest method with the parsed Uri; only getUrl
     * gives a meaningful answer here.
     */
    private static WebResourceRequest request(String url) {
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> Uri.parse(url));
    }

    private void assertOpenedOutside(String url) {
        // Takes the next started intent off the queue, so each call consumes exactly one; it must
        // be ACTION_VIEW on the same URI with FLAG_ACTIVITY_NEW_TASK.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse(url), intent.getData());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    /**
     * At 999 ms the last load is still the page, and at 1000 ms it is the banner script, which
     * pins the delay to exactly one second.
     */
    private void assertLoadedWithBannerLater(String url) {
        assertEquals(url, shadowWebView.getLastLoadedUrl());
        idle(999);
        assertEquals(url, shadowWebView.getLastLoadedUrl());
        idle(1);
        assertEquals(SHOW_BANNER, shadowWebView.getLastLoadedUrl());
    }

    /**
     * Calls onKeyDown directly instead of dispatching and returns whether the activity consumed
     * Back.
     */
    private boolean pressBack() {
        return main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    /**
     * The latest dialog must be a new, showing one with the app name as title and the finish text
     * as message. Passing the previous dialog rules out finding that same one again.
     */
    private void assertExitDialogShown(AlertDialog before) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog != before && dialog.isShowing());
        assertEquals(main.getString(R.string.app_name), shadowOf(dialog).getTitle());
        assertEquals(main.getString(R.string.finish), shadowOf(dialog).getMessage());
    }

    @Test
    public void backGoesBackAfterHalfASecondUnlessPressedAgain() throws Exception {
        String page = "https://site.example/recipe.do";
        // Seeds a two-entry history, the start page and then the recipe page, so the web view has
        // somewhere to go back to.
        shadowWebView.pushEntryToHistory(shadowWebView.getLastLoadedUrl());
        webView.loadUrl(page);
        shadowWebView.pushEntryToHistory(page);

        // The first press returns false and does not go back at once. After waiting 800 ms and
        // running due tasks, goBack has run once and no exit dialog has appeared.
        assertFalse(pressBack());
        Thread.sleep(800);
        idle(0);
        assertEquals(1, shadowWebView.getGoBackInvocations());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        webView.loadUrl(page);
        shadowWebView.pushEntryToHistory(page);
        // Two presses within the window show the exit dialog instead, and the goBack count stays
        // at 1 after the wait, so the pending go-back was dropped.
        pressBack();
        pressBack();
        assertExitDialogShown(null);
        Thread.sleep(800);
        idle(0);
        assertEquals(1, shadowWebView.getGoBackInvocations());
    }

    @Test
    public void backOnStartPagesOrWithoutHistoryAsksToExit() {
        // Right after start there is no history, so a single press asks to exit.
        pressBack();
        assertExitDialogShown(null);
        AlertDialog noHistory = ShadowAlertDialog.getLatestAlertDialog();

        // menu_today.do counts as a start page: even with history behind it, Back asks to exit and
        // never calls goBack.
        String menu = "https://site.example/menu_today.do";
        shadowWebView.pushEntryToHistory(shadowWebView.getLastLoadedUrl());
        webView.loadUrl(menu);
        shadowWebView.pushEntryToHistory(menu);
        pressBack();
        assertExitDialogShown(noHistory);
        assertEquals(0, shadowWebView.getGoBackInvocations());

        // The positive button confirms the exit and finishes the activity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertTrue(main.isFinishing());
    }

    @Test
    public void sslErrorIsCancelledWhicheverButton() {
        // Records each handler call in order, so the final list shows how both buttons ended.
        List<String> answers = new ArrayList<>();
        SslErrorHandler handler = new SslErrorHandler() {
            @Override
            public void proceed() {
                answers.add("proceed");
            }

            @Override
            public void cancel() {
                answers.add("cancel");
            }
        };
        // The prompt is shown with its message and OK label; the error object passed is null.
        client.onReceivedSslError(webView, handler, null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.ssl_handle_msg), shadowOf(dialog).getMessage());
        assertEquals(main.getString(R.string.ssl_handle_ok), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);

        client.onReceivedSslError(webView, handler, null);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.ssl_handle_cancel), dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(0);
        assertEquals(Arrays.asList("cancel", "cancel"), answers);
    }

    @Test
    public void onDestroyEmptiesTheCacheDirectory() throws Exception {
        // A nested folder holding a file checks that cleanup reaches into subdirectories and not
        // only top-level files.
        File folder = new File(main.getCacheDir(), "pages");
        assertTrue(folder.mkdirs());
        File top = new File(main.getCacheDir(), "top.tmp");
        File nested = new File(folder, "nested.tmp");
        assertTrue(top.createNewFile() && nested.createNewFile());

        // Full teardown through destroy is what triggers the cleanup.
        controller.pause().stop().destroy();
        assertFalse(top.exists());
        assertFalse(nested.exists());
    }
}
