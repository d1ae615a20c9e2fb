/*
 * Robolectric tests that drive the cloud screens and CloudSession against a StandInServer. Before
 * each test the server starts on a free port, and its URL is passed through the tgws.base system
 * property. Accounts are signed up through the real signup screen. Tests then mix direct server
 * calls (call) with screens opened from intents (games, tapGame, toolbar, next). They check both
 * the session state and what the server recorded: users, games, pushes and crash reports. Screens
 * opened by show are kept in screens and torn down in closeScreens. Network work runs on
 * background threads, so every wait goes through waitFor, which pumps the main looper until a
 * condition holds or 20 seconds pass.
 */
package eu.ixnoria.cloud;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import eu.ixnoria.android.CustomExceptionHandler;
import eu.ixnoria.lib.foundation.NSIndexPath;
import eu.ixnoria.lib.mnkit.MNJSON;
import eu.ixnoria.lib.mnkit.MNKit;
import eu.ixnoria.lib.uikit.UIButton;
import eu.ixnoria.lib.uikit.UISwitch;
import eu.ixnoria.lib.uikit.UITableViewController;
import eu.ixnoria.lib.uikit.UITableViewDataSource;
import eu.ixnoria.lib.uikit.UITextField;
import eu.ixnoria.lib.uikit.UIViewController;
import eu.ixnoria.standin.StandInServer;
import eu.ixnoria.tjesgames.BoardViewController;
import eu.ixnoria.tjesgames.MainViewController;
import eu.ixnoria.tjesgames.PlayBoardView;
import eu.ixnoria.tjesgames.Settings;
import eu.ixnoria.tjesgamesfrysk.JNI;
import eu.ixnoria.tjesgamesfrysk.R;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Online play against the stand-in server (stubs/), reached through the "tgws.base" setting. */
@RunWith(RobolectricTestRunner.class)
public class OnlineTest {
	private StandInServer server;
	/**
	 * The same singleton the screens update, so tests read and set its fields directly.
	 */
	private final CloudSession session = CloudSession.sharedInstance();
	/**
	 * Controllers started by show, in start order; closeScreens finishes all of them.
	 */
	private final List<ActivityController<?>> screens = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the server choose a free port, which port() reads back.
		server = new StandInServer().start(0);
		// Set before any screen runs, so the client sends its requests to this server.
		System.setProperty("tgws.base", "http://127.0.0.1:" + server.port());
		// Starting the main screen once runs the app's startup. The activities it launches are
		// then drained from the queue, so later next() and peek calls see only the activities a
		// test starts.
		Robolectric.buildActivity(MainViewController.class).setup();
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) { }
		// Settings fields are static and outlive a single test, so the token is reset each time.
		Settings.app42token = "";
	}

	@After
	public void tearDown() {
		closeScreens();
		server.stop();
		// Cleared so that the property does not reach other test classes running in the same JVM.
		System.clearProperty("tgws.base");
	}

	@Test
	public void gamePlayedToItsEndBetweenTwoAccounts() {
		// The signup must end with the localized confirmation alert.
		assertEquals(MNKit.getString(R.string.kLoc_Signup_confirmation_email_sent), signup("ann", "ann@example.org"));
		// a player born after 2016 signs up too
		fill(CloudSignupViewController.class, R.string.kLoc_Create_free_account, "bob", "secret", "bob@example.org", "2020");
		assertEquals(MNKit.getString(R.string.kLoc_Signup_confirmation_email_sent), alert());
		login("bob", "secret");
		// Login registers the device asynchronously, so the test waits until the server lists
		// exactly one device for the account.
		waitFor(() -> server.users.get("bob").devices.size() == 1);
		// The server's device entry must hold, at index 2, the same endpoint ARN that the client
		// stored in Settings.
		assertEquals(Settings.app42arn, server.users.get("bob").devices.get(0)[2]);
		assertTrue(server.endpoints.containsKey(Settings.app42arn));
		login("ann", "secret");

		assertEquals(10, retval(call("request_game&spel=4&username=bob&speed=0&tc=3&rated=1")));
		assertEquals(0, retval(call("create_challenge&spel=4&username=ann&opponent=bob&color=0&speed=0&tc=3&rated=1")));
		// Section 2 holds challenges to us (see games), so the challenge is opened from the
		// receiving side before the session state and opponent are checked.
		open("bob", 2);
		assertEquals(1, session.state());
		assertEquals("ann", session.opponent);
		// Accepts by the game_id that open copied into the session.
		call("accept_challenge&spel=4&id=" + session.game_id);

		// Each play opens section 3 (our move) for that user, so the calls must alternate between
		// the two players.
		play("ann", "32-28");
		assertEquals(1, server.published.size());
		// The first push must carry the move text and go to the receiving account's device
		// endpoint.
		assertTrue(server.published.get(0).get("message").contains("32-28"));
		assertEquals(server.users.get("bob").devices.get(0)[2], server.published.get(0).get("arn"));
		play("bob", "19-23");

		// After two moves the first player is to move again. The session's move string lists both
		// moves, each prefixed by "#".
		open("ann", 3);
		assertEquals("#32-28#19-23", session.moves());
		JSONObject end = MNJSON.objectFromString(call("finish_game&spel=4&id=" + session.game_id + "&who=0&reason=5&result=2"));
		assertEquals(0, MNJSON.intForKey(end, "retval"));
		// The server records the finish first; the client is then told with the same result, 2.
		session.tgws_finish_game(2);

		// Section 4 holds games to acknowledge, which is where the other player now finds the
		// finished game.
		open("bob", 4);
		assertEquals(0, retval(call("ack_finish&spel=4&id=" + session.game_id)));
		session.tgws_ack_finish();
		assertEquals(2, session.result());
		// After this rated game, the rating difference must be positive and the profile's n+ count
		// must be 1.
		assertTrue(session.ratingDiff() > 0);
		JSONObject profile = MNJSON.objectAtIndex(MNJSON.arrayFromString(call("get_profile&spel=4&username=bob")), 1);
		assertEquals(1, MNJSON.intForKey(profile, "n+"));
	}

	@Test
	public void serverRefusalsTheClientChecks() {
		signup("ann", "ann@example.org");
		// A second signup with the same username must get the already-exists alert.
		assertEquals(MNKit.getString(R.string.kLoc_Signup_username_already_exists), signup("ann", "other@example.org"));
		// An unknown user and a wrong password must both give the same error text.
		assertEquals(MNKit.getString(R.string.kLoc_Username_password_error), loginAlert("nobody", "secret"));
		assertEquals(MNKit.getString(R.string.kLoc_Username_password_error), loginAlert("ann", "wrong1"));

		signup("bob", "bob@example.org");
		call("create_challenge&spel=4&username=ann&opponent=bob&color=0&speed=0&tc=1&rated=0");
		open("bob", 2);
		call("accept_challenge&spel=4&id=" + session.game_id);
		play("ann", "32-28");
		open("bob", 3);
		// The counter is saved before the draw offer moves it on the server.
		int cntr = session.moves_cntr();
		open("ann", 6);
		assertEquals(0, retval(call("offer_draw&spel=4&id=" + session.game_id + "&cntr=" + session.moves_cntr())));
		// bob plays on the counter he had before the unseen draw offer
		assertEquals(13, retval(call("play_move&spel=4&id=" + session.game_id + "&cntr=" + cntr + "&move=19-23")));
	}

	@Test
	public void sentChatLineSurvivesAReload() {
		signup("ann", "ann@example.org");
		signup("bob", "bob@example.org");
		// Here the first account is the challenger. Its game shows in section 5 (our challenges)
		// until accepted, and in section 6 (their move) after that.
		call("create_challenge&spel=4&username=ann&opponent=bob&color=1&speed=0&tc=1&rated=0");
		open("ann", 5);
		call("accept_challenge&spel=4&id=" + session.game_id);
		open("ann", 6);
		// A plain activity hosts the chat controller, so no board screen is needed.
		Activity board = Robolectric.buildActivity(Activity.class).setup().get();
		CloudChatController chat = new CloudChatController(board);
		chat.adapterMessages = new eu.ixnoria.chat.MessagesAdapter(board);
		chat.setString(session.chat());
		chat.sendText("hoi");
		// Sending is asynchronous; a chat counter of 1 shows that the server stored the line.
		waitFor(() -> session.chat_cntr() == 1);
		// A second controller, built from the session's chat, must show the one sent line.
		CloudChatController relaid = new CloudChatController(board);
		relaid.adapterMessages = new eu.ixnoria.chat.MessagesAdapter(board);
		relaid.setString(session.chat());
		assertEquals(1, relaid.adapterMessages.getCount());
	}

	@Test
	public void crashLeavesAFileAndAnUpload() throws Exception {
		// A new folder name for every run, so the file count below sees only this crash.
		File folder = new File(System.getProperty("java.io.tmpdir"), "online-crashes-" + System.nanoTime());
		List<Throwable> passedOn = new ArrayList<>();
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		// A recording default handler replaces the current one, so the crash passed on by the
		// handler can be checked instead of ending the test.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> passedOn.add(e));
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		CustomExceptionHandler handler = new CustomExceptionHandler(activity, folder.getPath(), "http://crashreports.example/crashes/upload.php");
		RuntimeException crash = new IllegalStateException("boom");
		handler.uncaughtException(Thread.currentThread(), crash);
		// Restored before the asserts, so a failing assert does not leave the recorder in place.
		Thread.setDefaultUncaughtExceptionHandler(before);
		assertEquals(1, folder.listFiles().length);
		assertEquals(1, server.crashReports.size());
		assertTrue(server.crashReports.get(0).contains("IllegalStateException: boom"));
		// The handler must pass the very same exception object on to the previous default handler.
		assertEquals(crash, passedOn.get(0));
	}

	@Test
	public void friendFoundByNameAndByEmailIsChallengedAndDeclines() {
		signup("ann", "ann@example.org");
		signup("bob", "bob@example.org");
		// Row 1 of the find screen is the search used with a name here, and row 2 is the search
		// used with an e-mail below.
		CloudUserViewController user = find(games("ann"), 1, "Bob");
		// The profile's switch adds the friend. Both the server's list and the session must then
		// show the friendship.
		view(user, UISwitch.class, null).performClick();
		waitFor(() -> server.users.get("ann").friends.contains("bob") && session.isFriend("bob"));
		// Row 5 of section 0 opens the challenge screen, and the same row on that screen sends the
		// challenge. The positive button confirms, and the screen must then finish.
		CloudChallengeViewController challenge = tap(user, 0, 5);
		tap(challenge, 0, 5);
		press(AlertDialog.BUTTON_POSITIVE);
		assertTrue(challenge.isFinishing());

		CloudGamesViewController list = games("ann");
		// Found again, this time by e-mail, the profile's switch must already be on.
		user = find(list, 2, "bob@example.org");
		assertTrue(view(user, UISwitch.class, null).isOn());
		// Toolbar item 0 opens the users list and item 1 the friends list. Both fill
		// asynchronously, hence the waits on row counts.
		CloudUsersViewController users = toolbar(list, 0);
		waitFor(() -> rows(users) == 2);
		// Row 0 of the users list opens a profile screen, and row 1 opens a user screen.
		assertTrue(tap(users, 0, 0) instanceof CloudProfileViewController);
		assertTrue(tap(users, 0, 1) instanceof CloudUserViewController);
		CloudFriendsViewController friends = toolbar(list, 1);
		waitFor(() -> rows(friends) == 1);
		CloudUserViewController friend = tap(friends, 0, 0);
		waitFor(() -> rows(friend) == 6);
		// Switching off must remove the friend both on the server and in the session.
		view(friend, UISwitch.class, null).performClick();
		waitFor(() -> server.users.get("ann").friends.isEmpty() && !session.isFriend("bob"));

		list = games("bob");
		// The second account sees the challenge in section 2, and the neutral button leaves it
		// undecided.
		tapGame(list, 2);
		press(AlertDialog.BUTTON_NEUTRAL);
		// after "Decide later" the list takes taps again, and an answered challenge leaves it at
		// once, not at the next timed update
		tapGame(list, 2);
		// The negative button declines. The section must empty within five seconds, and the server
		// must drop the game.
		press(AlertDialog.BUTTON_NEGATIVE);
		long end = System.currentTimeMillis() + 5000;
		waitFor(() -> section(2).length() == 0 || System.currentTimeMillis() > end);
		assertEquals(0, section(2).length());
		assertTrue(server.games.isEmpty());
	}

	@Test
	public void movesConfirmedOnTheBoardAndADrawOfferPolled() {
		signup("ann", "ann@example.org");
		signup("bob", "bob@example.org");
		// The second account logs in so that it has a device to receive the push.
		login("bob", "secret");
		waitFor(() -> server.users.get("bob").devices.size() == 1);
		call("create_challenge&spel=4&username=ann&opponent=bob&color=0&speed=0&tc=3&rated=0");
		// On a fresh server the first game created has id 1, which the direct calls and
		// server.games use.
		call("accept_challenge&spel=4&id=1");
		StandInServer.Game game = server.games.get(1);
		// Section 3 (our move) opens the board for the first account, which plays colour 0.
		BoardViewController board = tapGame(games("ann"), 3);
		// Squares are passed 1-based; move converts them to 0-based before locating them.
		move(board, 46, 41);
		// Cancelling takes back the tapped move, so side 0 must still be to move.
		view(board, Button.class, MNKit.getString(R.string.kLoc_APPLE_Cancel)).performClick();
		assertEquals(0, JNI.side());
		move(board, 47, 42);
		view(board, Button.class, MNKit.getString(R.string.kLoc_Confirm)).performClick();
		// The server must hold only the confirmed move and exactly one push.
		waitFor(() -> game.m.equals("#47-42") && server.published.size() == 1);
		assertTrue(server.published.get(0).get("message").contains("47-42"));
		// back on the board (as from the chat screen) the sent move is replayed, not the cancelled one
		board.onWindowFocusChanged(false);
		// Losing and then regaining focus reloads the game. The tree must then be one move deep,
		// holding the confirmed move.
		board.onWindowFocusChanged(true);
		waitFor(() -> JNI.ptrDepth(JNI.ourPtr()) == 1);
		assertEquals("47-42", JNI.movestr(JNI.nodeM(JNI.ptrNode(JNI.ourPtr()))));

		// bob answers and offers a draw from his device; ann's board learns both by polling
		call("play_move&spel=4&id=1&cntr=1&move=1-7");
		// Each direct call carries the counter that the previous action left: 1 for the reply,
		// then 2 for the offer.
		call("offer_draw&spel=4&id=1&cntr=2");
		// The button is found by its text and appears only after a poll has brought in the offer.
		waitFor(() -> view(board, Button.class, "Draw?") != null);
		// Two plies: the confirmed move and the reply.
		assertEquals(2, JNI.ourGamePlyCount());
		view(board, Button.class, "Draw?").performClick();
		// Accepting the offer must finish the game on the server with state 3 and result 3.
		press(AlertDialog.BUTTON_POSITIVE);
		waitFor(() -> game.s == 3);
		assertEquals(3, game.r);
	}

	@Test
	public void moveThatFailsToSendIsTakenBackAndMadeAgain() throws Exception {
		signup("ann", "ann@example.org");
		signup("bob", "bob@example.org");
		call("create_challenge&spel=4&username=ann&opponent=bob&color=0&speed=0&tc=3&rated=0");
		call("accept_challenge&spel=4&id=1");
		BoardViewController board = tapGame(games("ann"), 3);
		move(board, 47, 42);
		// the connection is lost while the move is confirmed
		int port = server.port();
		// The port is kept so that the server can restart at the address the client already uses.
		server.stop();
		view(board, Button.class, MNKit.getString(R.string.kLoc_Confirm)).performClick();
		// When the send fails, the board becomes active again, meaning the move was taken back.
		waitFor(() -> view(board, PlayBoardView.class, null).active);
		server.start(port);
		move(board, 47, 42);
		view(board, Button.class, MNKit.getString(R.string.kLoc_Confirm)).performClick();
		// The same move, made again after the restart, must reach the server.
		waitFor(() -> server.games.get(1).m.equals("#47-42"));
	}

	@Test
	public void boardLeftWhileAPollIsUnderwayPollsNoMore() throws Exception {
		signup("ann", "ann@example.org");
		signup("bob", "bob@example.org");
		call("create_challenge&spel=4&username=ann&opponent=bob&color=0&speed=0&tc=3&rated=0");
		call("accept_challenge&spel=4&id=1");
		tapGame(games("ann"), 3);
		// the server holds the poll's reply until ann has left the board
		synchronized (server) {
			// While the test holds the server's monitor, the server holds the poll's reply. The
			// 3.5 s sleep gives the board time to start a poll.
			Thread.sleep(3500);
			// Idling the looper lets the board's timer fire its poll before the screens close.
			shadowOf(getMainLooper()).idle();
			closeScreens();
		}
		// ann moves from another device; a board still polling would fetch it
		call("play_move&spel=4&id=1&cntr=0&move=32-28");
		// Allows 6.5 s for a board that is still polling to fetch the move. The session's move
		// string must stay empty.
		long end = System.currentTimeMillis() + 6500;
		waitFor(() -> session.moves().length() > 0 || System.currentTimeMillis() > end);
		assertEquals("", session.moves());
	}

	@Test
	public void gameResignedByTheOpponentTakesNoMoreMoves() {
		signup("ann", "ann@example.org");
		signup("bob", "bob@example.org");
		call("create_challenge&spel=4&username=ann&opponent=bob&color=0&speed=0&tc=3&rated=0");
		call("accept_challenge&spel=4&id=1");
		BoardViewController board = tapGame(games("ann"), 3);
		PlayBoardView v = view(board, PlayBoardView.class, null);
		assertTrue(v.active);
		call("finish_game&spel=4&id=1&who=1&reason=5&result=1");
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
		assertFalse(v.active);
	}

	@Test
	public void gamesListStaysWhenAScreenOnItReturnsAfterALogin() throws Exception {
		// Under Robolectric no screen gets its children's results, so earlier tests may leave these set.
		for (String name : new String[] { "popActivity", "popModal" }) {
			// The fields are private statics of UIViewController, so they are reset through
			// reflection: popModal to false and popActivity to null.
			java.lang.reflect.Field f = UIViewController.class.getDeclaredField(name);
			f.setAccessible(true);
			f.set(null, name.equals("popModal") ? false : null);
		}
		// The signup is sent directly, without the signup screen or its alert.
		call("signup&spel=4&username=ann&password=736563726574&email=ann@example.org&byear=1990&lang=en");
		login("ann", "secret");
		// Login ends by starting the games screen, which next() then builds.
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		CloudGamesViewController list = next();
		toolbar(list, 0);
		// The users screen reports a cancelled result to the games list, which must stay open.
		shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertFalse(list.isFinishing());
	}

	// The signup screen as the user fills it in; returns the message of the alert it ends with.
	private String signup(String name, String email) {
		// Fields are filled in screen order: name, password, e-mail, birth year. The password is
		// always "secret".
		fill(CloudSignupViewController.class, R.string.kLoc_Create_free_account, name, "secret", email, "1990");
		return alert();
	}

	private String loginAlert(String name, String password) {
		fill(CloudLoginViewController.class, R.string.kLoc_Login, name, password);
		return alert();
	}

	private void login(String name, String password) {
		// Cleared first, so the wait below sees the profile from this login rather than an earlier
		// one.
		session.mProfileDict = null;
		fill(CloudLoginViewController.class, R.string.kLoc_Login, name, password);
		waitFor(() -> session.mProfileDict != null && name.equals(MNJSON.stringForKey(session.mProfileDict, "u")));
	}

	private static void fill(Class<? extends Activity> screen, int button, String... fields) {
		// Reset so that alert() waits for a dialog shown by this screen, not one left over from
		// before.
		ShadowDialog.reset();
		Activity activity = Robolectric.buildActivity(screen).setup().get();
		List<View> views = new ArrayList<>();
		collect(activity.getWindow().getDecorView(), views);
		int f = 0;
		// Text fields receive the values in view-tree order; fields beyond the values given stay
		// untouched.
		for (View v : views)
			if (v instanceof UITextField && f < fields.length) ((UITextField) v).setText(fields[f++]);
		for (View v : views)
			if (v instanceof Button && ((Button) v).getText().toString().equals(activity.getString(button))) v.performClick();
	}

	private static String alert() {
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
		return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
	}

	/**
	 * Depth-first, each parent before its children, so the list follows layout order.
	 */
	private static void collect(View v, List<View> out) {
		out.add(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
	}

	// The games screen of user, its rows sorted into sections: 0 fast, 1 pending, 2 challenges to
	// us, 3 our move, 4 to acknowledge, 5 our challenges, 6 their move, 7 finished.
	private CloudGamesViewController games(String user) {
		ShadowDialog.reset();
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) { }
		// Sets both names, so the session and the stored settings agree on the current user.
		session.username = Settings.app42username = user;
		// Null until the screen's first load completes, which the wait at the end relies on.
		session.gamesArray = null;
		// The profile is fetched directly and set on the session, so no login is needed.
		session.setProfileDict(MNJSON.objectAtIndex(MNJSON.arrayFromString(call("get_profile&spel=4&username=" + user)), 1));
		// Earlier screens are closed first, so only this games screen is running.
		closeScreens();
		CloudGamesViewController screen = show(new Intent(RuntimeEnvironment.getApplication(), CloudGamesViewController.class));
		waitFor(() -> session.gamesArray != null);
		return screen;
	}

	private void closeScreens() {
		// Each screen loses focus and then goes through pause, stop and destroy, in that order.
		for (ActivityController<?> screen : screens) screen.windowFocusChanged(false).pause().stop().destroy();
		screens.clear();
	}

	@SuppressWarnings("unchecked")
	private <T extends Activity> T show(Intent intent) {
		try {
			// The class comes from the intent's component, so the screen gets the intent it was
			// started with.
			ActivityController<T> screen = Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
			// Focus is given as on a device, because some screens start work when they gain focus.
			screens.add(screen.setup().windowFocusChanged(true));
			shadowOf(getMainLooper()).idle();
			return screen.get();
		} catch (ClassNotFoundException e) { throw new AssertionError(e); }
	}

	private <T extends Activity> T next() {
		return show(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	private JSONArray section(int section) {
		// The order matches the section numbers listed at games().
		return new JSONArray[] { session.fastArray, session.pendingArray, session.theirChallengeArray, session.ourTurnArray,
				session.finishingArray, session.ourChallengeArray, session.theirTurnArray, session.finishedArray }[section];
	}

	// The first row of the section is opened as a tap does (CloudGamesViewController.didSelectRowAtIndexPath).
	private void open(String user, int section) {
		games(user);
		// The first game of the section is opened; its i field is the game index passed to the
		// session.
		JSONObject row = MNJSON.objectAtIndex(section(section), 0);
		assertTrue(MNJSON.containsKey(row, "i"));
		session.setGameIndex(MNJSON.intForKey(row, "i"));
		// The opponent is whichever of p1 and p2 is not this user.
		session.opponent = user.equals(MNJSON.stringForKey(row, "p1")) ? MNJSON.stringForKey(row, "p2") : MNJSON.stringForKey(row, "p1");
		assertEquals(MNJSON.intForKey(row, "id"), session.game_id);
	}

	// Taps the first row of a games section; the screen it pushes is returned.
	private <T extends Activity> T tapGame(CloudGamesViewController screen, int section) {
		int visible = 0;
		// Empty sections are not shown, so the table section is the number of non-empty sections
		// before the wanted one. For example, with only sections 2 and 3 filled, section 3 is
		// table section 1.
		for (int i = 0; i < section; i++) if (section(i).length() > 0) visible++;
		return tap(screen, visible, 0);
	}

	private <T extends Activity> T tap(UITableViewController screen, int section, int row) {
		UITableViewDataSource rows = screen.tableView.dataSource;
		ShadowDialog.reset();
		// Header positions give null index paths and are skipped.
		for (int p = 0; p < rows.getCount(); p++) {
			NSIndexPath ip = rows.indexPathForPosition(p);
			if (ip != null && ip.section() == section && ip.row() == row) screen.tableView.performItemClick(null, p, 0);
		}
		shadowOf(getMainLooper()).idle();
		// null when the tap started no screen, for example when it only showed a dialog.
		return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() == null ? null : next();
	}

	private static void press(int button) {
		// The dialog must actually be showing, not just created.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
		// Reset so that a later wait does not pick up this dialog again.
		ShadowDialog.reset();
		shadowOf(getMainLooper()).idle();
	}

	private static <T extends View> T view(Activity screen, Class<T> type, String text) {
		List<View> views = new ArrayList<>();
		collect(screen.getWindow().getDecorView(), views);
		// A view matches by type and, when text is given, by its content description or its
		// TextView text. The first match in tree order wins.
		for (View v : views)
			if (type.isInstance(v) && (text == null || text.equals(String.valueOf(v.getContentDescription()))
					|| v instanceof TextView && text.equals(((TextView) v).getText().toString()))) return type.cast(v);
		return null;
	}

	// The find screen of the new-game screen's row; the profile screen it opens.
	private CloudUserViewController find(CloudGamesViewController list, int row, String text) {
		// Options item 0 opens the new-game screen; row `row` of section 0 there opens the find
		// screen.
		list.onOptionsItemSelected(shadowOf(list).getOptionsMenu().getItem(0));
		CloudFindUsernameViewController find = tap(next(), 0, row);
		find.textField.setText(text);
		view(find, UIButton.class, null).performClick();
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		CloudUserViewController user = next();
		// Six rows mean that the profile has loaded.
		waitFor(() -> rows(user) == 6);
		return user;
	}

	private <T extends Activity> T toolbar(UIViewController screen, int item) {
		List<View> views = new ArrayList<>();
		collect(screen.toolbar, views);
		// Only views with click listeners count as toolbar items, so item numbers skip views
		// without one.
		views.removeIf(v -> !v.hasOnClickListeners());
		views.get(item).performClick();
		return next();
	}

	private static int rows(UITableViewController screen) {
		int n = 0;
		// Headers give null index paths, so only data rows are counted.
		for (int p = 0; p < screen.tableView.dataSource.getCount(); p++) if (screen.tableView.dataSource.indexPathForPosition(p) != null) n++;
		return n;
	}

	// A move made on the board by two taps, as the user makes it.
	private static void move(BoardViewController board, int from, int to) {
		PlayBoardView v = view(board, PlayBoardView.class, null);
		assertTrue(v.active);
		for (int sq : new int[] { from - 1, to - 1 }) {
			// Each square is mirrored when the board is flipped, and the tap lands at the centre
			// of its d-pixel cell past the margin l. For example, with l 10, d 40 and column 2: x
			// = 10 + 80 + 20 = 110.
			int x = v.l + (v.isFlipped() ? 9 - JNI.SQX(sq) : JNI.SQX(sq)) * v.d + v.d / 2, y = v.l + (v.isFlipped() ? JNI.SQY(sq) : 9 - JNI.SQY(sq)) * v.d + v.d / 2;
			long t = SystemClock.uptimeMillis();
			v.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
			v.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
			// A second of looper time after each tap lets the board handle it before the next one.
			shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
	}

	// A move on the board as BoardViewController.handleCloudSend sends it.
	private void play(String user, String move) {
		open(user, 3);
		assertTrue(session.weMayMove());
		// The counter is read before tgws_play_move, because the server call below must carry the
		// value from before the move.
		int cntr = session.moves_cntr();
		session.tgws_play_move(move);
		assertEquals(0, retval(call("play_move&spel=4&id=" + session.game_id + "&cntr=" + cntr + "&move=" + move)));
		int pushes = server.published.size();
		session.sendMoveNotification_toUser(move, session.opponent);
		// Waits for a new push, unless the opponent has no device to push to.
		waitFor(() -> server.published.size() > pushes || server.users.get(session.opponent).devices.isEmpty());
	}

	private String call(String cmd) {
		// One-element arrays let the callback pass its reply out through final locals.
		final String[] result = new String[1];
		final boolean[] done = new boolean[1];
		TGWS tgws = TGWS.sharedInstance();
		tgws.doit(null, tgws.urlWithAction(cmd), new TGWS.Callback() {
			@Override public void onResult(boolean success, String res) {
				// A failed call yields null, so retval on that reply throws.
				result[0] = success ? res : null;
				done[0] = true;
			}
		});
		waitFor(() -> done[0]);
		return result[0];
	}

	private static int retval(String json) {
		// A reply may be an object, or an array whose first element holds retval.
		JSONObject obj = json.startsWith("[") ? MNJSON.objectAtIndex(MNJSON.arrayFromString(json), 0) : MNJSON.objectFromString(json);
		return MNJSON.intForKey(obj, "retval");
	}

	// AsyncTask work runs on a real background thread; its onPostExecute waits on the main looper.
	private static void waitFor(BooleanSupplier condition) {
		// A 20 s limit; after that the assertion fails with "timed out".
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			// 20 ms of looper time per round runs posted results and timers, and the short real
			// sleep gives background threads time to progress.
			shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
			try { Thread.sleep(5); } catch (InterruptedException e) { }
		}
	}
}
