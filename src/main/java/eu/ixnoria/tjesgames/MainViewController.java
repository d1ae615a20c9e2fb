/*
 * Builds and runs the start menu: onCreate sets up the native game engine, loads settings and
 * state, and creates the intro, board preview, title, version label, three toggles and ten menu
 * buttons. configureScreen lays these views out for phone or tablet in portrait or landscape, and
 * it runs again from onConfigurationChanged. Each menu button starts another screen through
 * pushIntent or pushModalIntent, after setting player, mode and clock state in Global,
 * GameController and JNI. Online play first asks the cloud service for the user's profile, and the
 * static multiEnabled flag blocks repeated taps while that request runs. Settings and state are
 * saved in onPause, onStop and onDestroy.
 */
package eu.ixnoria.tjesgames;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CheckBox;

import eu.ixnoria.android.CustomExceptionHandler;
import eu.ixnoria.aws.AwsPushNotificationService;
import eu.ixnoria.cloud.CloudGamesViewController;
import eu.ixnoria.cloud.CloudLoginViewController;
import eu.ixnoria.cloud.CloudSession;
import eu.ixnoria.cloud.TGWS;
import eu.ixnoria.lib.coregraphics.CGPoint;
import eu.ixnoria.lib.coregraphics.CGRect;
import eu.ixnoria.lib.coregraphics.CGSize;
import eu.ixnoria.lib.foundation.NSError;
import eu.ixnoria.lib.foundation.NSFileHandle;
import eu.ixnoria.lib.foundation.NSFileManager;
import eu.ixnoria.lib.foundation.NSMutableArray;
import eu.ixnoria.lib.foundation.NSString;
import eu.ixnoria.lib.foundation.NSTimer;
import eu.ixnoria.lib.mnkit.MNDisplay;
import eu.ixnoria.lib.mnkit.MNJSON;
import eu.ixnoria.lib.mnkit.MNKit;
import eu.ixnoria.lib.mnkit.MNPath;
import eu.ixnoria.lib.mnkit.MNToast;
import eu.ixnoria.lib.mnkit.MNToggleButton;
import eu.ixnoria.lib.uikit.UIAlertView;
import eu.ixnoria.lib.uikit.UIButton;
import eu.ixnoria.lib.uikit.UIFont;
import eu.ixnoria.lib.uikit.UIImageView;
import eu.ixnoria.lib.uikit.UILabel;
import eu.ixnoria.lib.uikit.UIView;
import eu.ixnoria.lib.uikit.UIViewController;
import eu.ixnoria.tjesgamesfrysk.JNI;
import eu.ixnoria.tjesgamesfrysk.R;

import java.io.File;
import java.util.Locale;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Also acts as the TextToSpeech init listener, so onInit is called back here once the speech
 * engine made in onCreate is ready.
 */
public class MainViewController extends UIViewController 
			implements 	TextToSpeech.OnInitListener {

	private static final String CLIENT_ID = "dummy";
	
	/**
	 * Set in onCreate; the getProfile callback uses it as the Context for the Intent it builds.
	 */
	public static MainViewController	instance;
	/**
	 * Static, so the engine outlives any one view; it is created only when TalkBack is on and shut
	 * down in onDestroy.
	 */
	public static TextToSpeech 			tts;
	/**
	 * Starts true in onCreate; handleCloudPlay returns at once while it is false.
	 */
	public static boolean				multiEnabled;
	
	/**
	 * A Handler built with no Looper binds to the thread that constructs the activity, so
	 * runnables posted through it run on that thread rather than on the thread of the network
	 * callback.
	 */
	private final Handler 				mHandler = new Handler();

	private IntroView 					introView;
	private PlayBoardView 				boardView;
	
	/**
	 * The user and clock toggles change engine state as soon as they are pressed; viewDidAppear
	 * sets them back from that state.
	 */
	private MNToggleButton				userButton;
	private MNToggleButton				clockButton;
	private MNToggleButton				trophyButton;
	
	/**
	 * The order of adds in onCreate is the order configureScreen uses to fill the grid, column by
	 * column.
	 */
	private NSMutableArray<UIButton>	buttons;
	
	@SuppressWarnings("unused")
	private UIImageView					titleView;
	@SuppressWarnings("unused")
	private String						versionText;
	@SuppressWarnings("unused")
	private UIFont						versionFont;
	
	/**
	 * Its frame is twice the measured size of versionText, so the text has padding around it.
	 */
	private UILabel						versionLabel;

	private UIImageView					logoView;
	/**
	 * Starts as 264 by 74 in onCreate and is scaled down so that it never exceeds the display's
	 * smaller side.
	 */
	private int							logoWidth;
	private int							logoHeight;
	
	/**
	 * When true, configureScreen skips showing and scheduling the logo, so the logo is shown at
	 * most once.
	 */
	private boolean						logoDone;
	
	/**
	 * Holds the one-shot timer that starts moveLogo.
	 */
	private NSTimer						logoTimer;
	
	/**
	 * requestWindowFeature is called before super.onCreate and setContentView because a window
	 * feature must be requested before any content is added.
	 */
	@Override 
	protected void onCreate(Bundle savedInstanceState) {

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		super.onCreate(savedInstanceState);

		instance = this;
		multiEnabled = true;
		
		// Runtime permission checks exist only from API 23; on older systems the manifest grant
		// applies.
		if (Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {

                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        0);
            }
        }
		
		MNKit.setActivity(this);
		
		AwsPushNotificationService.context = this;
	
		// Creates the app's data folder under external storage; mkdirs does nothing if the folder
		// already exists.
		File	root = Environment.getExternalStorageDirectory();
		File	f = new File(root.toString() + File.separator + Global.dataDir());
		f.mkdirs();

		// The native engine is set up in order: library init, then a game, then a pointer object,
		// then the starting position, and last a copy of that position into
		// GameController.p_posdata.
		JNI.init();
		JNI.ourGameNew();
		JNI.ourPtrNew();
		JNI.setupInitialPositionForGame(JNI.ourGame());
		JNI.posdataCopy(GameController.p_posdata);
		
		Pro.setIsUnlocked(this);
		
		// Defaults are applied first so that loadSettings only has to override the values it finds
		// stored.
		Settings.defaultSettings();
		Settings.loadSettings(this);
		Settings.loadState(this);
	
		String		book_filename = null;
		
		if (false) {

			MNPath 		asset_path = MNPath.assetsPath(book_filename);
			MNPath		internal_path = MNPath.internalPath(book_filename);
			NSError 	err = null;
			
			NSFileManager.defaultManager().copyItemAtPath_toPath_error(asset_path, internal_path, err);
	
			File pathInternals = getFilesDir();
			String intPath = pathInternals.toString();
			String book_path = NSString.stringByAppendingPathComponent(intPath, book_filename);
			
			JNI.loadBookVirtually(book_path);
		}
		
		setContentView();
	
		// One container holds every menu view, so configureScreen can position each of them
		// directly by frame.
		UIView	view_ = new UIView(this);
		view.addView(view_);
		
		introView = new IntroView(this);
		view_.addSubview(introView);
		
		// The board is display only: it is made with the INTRO kind and active is false.
		boardView = new PlayBoardView(this, BOARD.INTRO);
		boardView.active = false;
		view_.addSubview(boardView);
		
		titleView = new UIImageView(this, R.drawable.title_xx);

		view_.addSubview(titleView);
		
		// Reads the installed version name, which is then shown as "  vX  " in the version label.
		PackageInfo pInfo = null;
		try {
			pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
		}

		versionText = "  v" + pInfo.versionName + "  ";
		versionFont = UIFont.systemFontOfSize(10.0f * MNDisplay.scale);
		
		versionLabel = new UILabel(this);
		versionLabel.setFont(versionFont);
		versionLabel.setText(versionText);

		view_.addSubview(versionLabel);
		
		int buttonWidth = (int)(200.0f * MNDisplay.scale);
		int buttonHeight = (int)(40.0f * MNDisplay.scale);

		UIImageView userImage = new UIImageView(this, R.drawable.glyphish_111_user_brokenwhite);
		// When pressed, the toggle sets two humans if it is on and human against computer if it is
		// off, updating Global.engine, GameController.players and the native player type together.
		userButton = new MNToggleButton(this, R.drawable.glyphish_111_user_brokenwhite) {
			
			@Override
			public void handlePressed() {
				if (userButton != null) {
					if (userButton.isOn()) {
						Global.engine = false;
						GameController.players = 2;
						JNI.setPlayerTypeHumanHuman();
					} else {
						Global.engine = true;
						GameController.players = 1;
						JNI.setPlayerTypeHumanComputer();
					}
				}
			}
			
		};

		// Passes the toggle state straight to the native clock setting.
		clockButton = new MNToggleButton(this, R.drawable.glyphish_11_clock_brokenwhite) {
			@Override
			public void handlePressed() {
				if (clockButton != null) {
					JNI.useClockSet(clockButton.isOn());
				}
			}
		};
		
		// This toggle has no press handler; its state is only read when a game starts, to choose
		// OFFICIAL instead of PLAY.
		trophyButton = new MNToggleButton(this, R.drawable.glyphish_85_trophy_brokenwhite);

		buttons = new NSMutableArray<UIButton>();

		// Each button forwards to a handle method that sets any needed state and then pushes the
		// next screen.
		buttons.addObject(createButton(getString(R.string.kLoc_Machine), new View.OnClickListener() {
			public void onClick(View v) {
				handlePlay1();
			}
		})); 
		
		buttons.addObject(createButton(getString(R.string.kLoc_Human), new View.OnClickListener() {
			public void onClick(View v) {
				handlePlay2();
			}
		}));
		
		buttons.addObject(createButton(getString(R.string.kLoc_Multi), new View.OnClickListener() {
			public void onClick(View v) {
				handleCloudPlay();
			}
		}));
		buttons.addObject(createButton(getString(R.string.kLoc_Setup), new View.OnClickListener() {
			public void onClick(View v) {
				handleSetup();
			}
		}));
		buttons.addObject(createButton(getString(R.string.kLoc_Analyze), new View.OnClickListener() {
			public void onClick(View v) {
				handleAnalyze();
			}
		}));
		buttons.addObject(createButton(getString(R.string.kLoc_Annotate), new View.OnClickListener() {
			public void onClick(View v) {
				handleAnnotate();
			}
		}));
		buttons.addObject(createButton(getString(R.string.kLoc_Databases), new View.OnClickListener() {
			public void onClick(View v) {
				handleDatabases();
			}
		}));
		buttons.addObject(createButton(getString(R.string.kLoc_Endgames), new View.OnClickListener() {
			public void onClick(View v) {
				handleEndgames();
			}
		}));
		buttons.addObject(createButton(getString(R.string.kLoc_APPLE_Settings), new View.OnClickListener() {
			public void onClick(View v) {
				handleSettings();
			}
		}));
		buttons.addObject(createButton(getString(R.string.kLoc_Help), new View.OnClickListener() {
			public void onClick(View v) {
				handleHelp();
			}
		}));
		
		// The buttons are added without frames; configureScreen gives them their size and
		// position.
		for (int i=0; i<buttons.count(); i++) {
			Button button = buttons.objectAtIndex(i);
			view_.addSubview(button);
		}

		// Speech is only prepared when TalkBack is on; onInit then sets the language.
		if (isTalkBackEnabled) {
			tts = new TextToSpeech(this, this);
		}
		
		// With accessibility on, no logo view is made, and the logo code in configureScreen is
		// skipped by its null check.
		if (isAccessibilityEnabled == false) {
			
			logoView = new UIImageView(this);
			logoView.setImageResource(R.drawable.logo2);
			view_.addSubview(logoView);
			logoView.setVisibility(View.INVISIBLE);
			
			logoWidth = 264;
			logoHeight = 74;
			
			// For example, on a display whose smaller side is 200, the height becomes 74*200/264 =
			// 56 in integer division and the width becomes 200.
			int		wi = MNDisplay.getMinSize();
			
			if (logoWidth > wi) {
				logoHeight = logoHeight * wi / logoWidth;
				logoWidth = wi;
			}
			
			logoDone = false;
			logoDone = true;
		}
		
		// The first layout is done here; later rotations come through onConfigurationChanged.
		Configuration config = getResources().getConfiguration();
		configureScreen(config);
		
		Thread pushThread = new Thread() {
			@Override
            public void run() {
            } 
        };
        pushThread.start();
	}

	/**
	 * Lays the menu out again for the new orientation without recreating the activity.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		configureScreen(newConfig);
	}

    /**
     * Shows a dialog with a checkbox that asks whether crash reports may be sent, then stores the
     * answer and installs the crash handler.
     */
    private void askPermission() {
    	
		// Set to 1 just before the checkbox is built, so the checkbox always starts checked.
		Settings.allowCrashReports = 1;
		
		View view = getLayoutInflater().inflate(R.layout.permission, null);
		final CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkbox_permission);
		checkBox.setText(MNKit.getString(R.string.kLoc_Crash_report_question));
		checkBox.setChecked(Settings.allowCrashReports == 1);
		
		UIAlertView alert = new UIAlertView(this);
		alert.setTitle(MNKit.getString(R.string.kLoc_Crash_report_title));
		alert.setView(view);
		// Checked stores 1 and unchecked stores -1; the settings are saved before the handler is
		// installed.
		alert.setPositiveButton(MNKit.getString(R.string.kLoc_Confirm), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				if (checkBox.isChecked()) {
					Settings.allowCrashReports = 1;
				} else {
					Settings.allowCrashReports = -1;
				}
				Settings.saveSettings(MainViewController.this);
				tryAddExceptionHandler();
			}
		});
		alert.setIcon(android.R.drawable.ic_dialog_info);
		alert.show();
    }
    
    /**
     * Installs the crash handler, which stores reports under "crashes" on external storage and
     * uploads them, then offers the new-features dialog.
     */
    private void tryAddExceptionHandler() {
		// The instanceof test keeps repeated calls from viewDidAppear from wrapping a second
		// handler around the first one.
		if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CustomExceptionHandler)) {
			Log.v(Settings.TAG, "start exception handler");
		    Thread.setDefaultUncaughtExceptionHandler(
		    		new CustomExceptionHandler(this, 
		    				Environment.getExternalStorageDirectory().getPath() + "/crashes",
		    				"http://www.appmaker.example/crashes/upload.php"));
		}
    	tryShowNewFeatures();
    }
    
    /**
     * The flag is cleared after the dialog is shown, so later calls do nothing.
     */
    private void tryShowNewFeatures() {
    	if (Global.doShowNewFeatures == false) return;
    	showNewFeatures();
    	Global.doShowNewFeatures = false;
    }

    /**
     * Shows "New in version X:" with text read from an asset file chosen by language.
     */
    private void showNewFeatures() {
        PackageInfo pInfo = null;
		try {
			pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			
		}
        
		String softwareVersion = pInfo.versionName;
		String title = MNKit.getString(R.string.kLoc_New_in_version) + " " + softwareVersion + ":";
		// The language code comes from a localized string resource, so each translation picks its
		// own file, for example version.<code>.txt.
		String lang = MNKit.getString(R.string.kLoc_lang_help);
		String message = NSFileHandle.readAsString(this, "version." + lang + ".txt");
		
		UIAlertView alert = new UIAlertView(this);
		alert.setTitle(title);
		alert.setMessage(message);
		alert.setPositiveButton(NSString.exclamationString(MNKit.getString(R.string.kLoc_Nice)), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// do nothing
			}
		});
		alert.setIcon(android.R.drawable.ic_dialog_alert);
		alert.show();
    }
    
	/**
	 * Same path as handlePlay1 and handlePlay2, but the player count comes from the user toggle.
	 */
	private void handlePlay() {
		if (userButton.isOn()) {
			Global.engine = false;
			GameController.players = 2;
			JNI.setPlayerTypeHumanHuman();
		} else {
			Global.engine = true;
			GameController.players = 1;
			JNI.setPlayerTypeHumanComputer();
		}
		
		Global.mode = Global.MODE_CASUAL;
		
		JNI.useClockSet(clockButton.isOn());
		
		Intent intent = new Intent(this, BoardViewController.class);
		intent.putExtra("kind", (trophyButton.isOn() ? BOARD.OFFICIAL : BOARD.PLAY));
		pushIntent(intent);
	}

	/**
	 * Sets human against computer; the clock toggle and trophy toggle carry over into the game,
	 * and trophy on opens the board as OFFICIAL.
	 */
	private void handlePlay1() {
		
		Global.engine = true;
		GameController.players = 1;
		JNI.setPlayerTypeHumanComputer();

		Global.mode = Global.MODE_CASUAL;
		
		JNI.useClockSet(clockButton.isOn());
		
		Intent intent = new Intent(this, BoardViewController.class);
		intent.putExtra("kind", (trophyButton.isOn() ? BOARD.OFFICIAL : BOARD.PLAY));
		pushIntent(intent);
	}

	/**
	 * The same as handlePlay1 but for two humans: the engine is off and players is 2.
	 */
	private void handlePlay2() {

		Global.engine = false;
		GameController.players = 2;
		JNI.setPlayerTypeHumanHuman();

		Global.mode = Global.MODE_CASUAL;
		
		JNI.useClockSet(clockButton.isOn());
		
		Intent intent = new Intent(this, BoardViewController.class);
		intent.putExtra("kind", (trophyButton.isOn() ? BOARD.OFFICIAL : BOARD.PLAY));
		pushIntent(intent);
	}

	/**
	 * Clears the tap block at once, since the login screen takes over from here.
	 */
	private void doLogin() {
		Intent intent = new Intent(this, CloudLoginViewController.class);
		pushModalIntent(intent);
		multiEnabled = true;
	}
	
	/**
	 * multiEnabled blocks repeated taps while a cloud request or login is pending. It is cleared
	 * here and set again only by doLogin, a failed request or an unexpected retval.
	 */
	private void handleCloudPlay() {
		if (multiEnabled == false) return;
		multiEnabled = false;
		String		username = Settings.app42username;
		if (NSString.isEqualToString(username, "")) {
			doLogin();
			return;
		}
		CloudSession session = CloudSession.sharedInstance();
		session.username = username;
		getProfile();
	}
	
	/**
	 * Asks the cloud service for the profile of the session user and, on success, opens the online
	 * games list.
	 */
	private void getProfile() {
		setToast(new MNToast(this, MNKit.getString(R.string.kLoc_Connecting), 2));
		String		username = CloudSession.sharedInstance().username;
		TGWS 		tgws = TGWS.sharedInstance();
		// The username is appended to the query without encoding.
		String 		url = tgws.urlWithAction("get_profile&spel=4&username=" + username);
		// The callback clears the "Connecting" toast before it handles any result.
		tgws.doit(uivc_this, url, new TGWS.Callback() {
			@Override
			public void onResult(boolean success, String response) {
				clearToast();
				// The reply is a JSON array; element 0 holds the retval code and, when retval is
				// 0, element 1 holds the profile.
				if (success) {
					JSONArray arr = MNJSON.arrayFromString(response);
					
					if (arr != null) {
						JSONObject dict = MNJSON.objectAtIndex(arr, 0);
						int retval = MNJSON.intForKey(dict, "retval");
						
						switch (retval) {
						case 0: {
							dict = MNJSON.objectAtIndex(arr, 1);
							CloudSession.sharedInstance().setProfileDict(dict);
							// The push is posted through mHandler so that it runs on the thread
							// that owns the activity.
							mHandler.post(new Runnable() {
								public void run() {
									Intent intent = new Intent(MainViewController.instance, CloudGamesViewController.class);
									pushIntent(intent);
								}
							});
						} break;
						// retval 4 sends the user to log in again. After any other nonzero value
						// the button takes taps again.
						case 4: {
							doLogin();
						}
						break;
						default:
							multiEnabled = true;
							break;
						}
					}
				} else {
					// A failed request shows the no-internet toast and takes taps again.
					MNToast toast = new MNToast(uivc_this, MNKit.getString(R.string.kLoc_No_internet), 0);
					toast.show();
					multiEnabled = true;
				}
			}
		});
	}

	/**
	 * Setup opens modally, unlike the other screens, which are pushed.
	 */
	private void handleSetup() {
		Intent intent = new Intent(this, SetupViewController.class);
		pushModalIntent(intent);
	}
	
	private void handleAnalyze() {
		Intent intent = new Intent(this, BoardViewController.class);
		intent.putExtra("kind", BOARD.ANALYZE);
		pushIntent(intent);
	}
	
	private void handleAnnotate() {
		Intent intent = new Intent(this, NotationViewController.class);
		pushIntent(intent);
	}
	
	/**
	 * Clears the static fields of the databases screen before it opens, so values left by an
	 * earlier opening do not carry over into this one.
	 */
	private void handleDatabases() {
		DatabasesViewController.static_gamesDelegate = null;
		DatabasesViewController.static_isModal = false;
		Intent intent = new Intent(this, DatabasesViewController.class);
		pushIntent(intent);
	}

	/**
	 * Opens the board in TABLEBASES mode; player and clock settings are left as they are.
	 */
	private void handleEndgames() {
		Intent intent = new Intent(this, BoardViewController.class);
		intent.putExtra("kind", BOARD.TABLEBASES);
		pushIntent(intent);
	}
		
	private void handleSettings() {
		Intent intent = new Intent(this, SettingsViewController.class);
		pushIntent(intent);
	}

	private void handleHelp() {
		Intent intent = new Intent(this, ManualIndexViewController.class);
		pushIntent(intent);
	}
	
	/**
	 * Computer against computer with zero human players and the clock off, opened as a DEMO board.
	 */
	@SuppressWarnings("unused")
	private void handleDemo() {
		
		Global.engine = true;
		GameController.players = 0;
		JNI.setPlayerTypeComputerComputer();
		
		Global.mode = Global.MODE_CASUAL;
		
		JNI.useClockSet(false);
		
		Intent intent = new Intent(this, BoardViewController.class);
		intent.putExtra("kind", BOARD.DEMO);
		pushIntent(intent);
	}
	
	/**
	 * Places n images in a row centered in v, d apart; each is 24 by 21 at scale 1.
	 */
	@SuppressWarnings("unused")
	private void addImages_toView(int images[], UIView v) {
		
		float	x = v.frame.size().x / 2.0f;
		float	y = v.frame.size().y / 2.0f;
		float	d = 30.0f * MNDisplay.scale;
		
		int		n = images.length;
		
		// Moves x back by half the row's span; for example, n = 3 puts the centers at center - d,
		// center and center + d.
		x -= (n-1)*d/2.0f;
		
		for (int i=0; i<n; i++) {
			int		image = images[i];
			UIImageView		imageView = new UIImageView(this);
			imageView.setImageResource(image);
			UIView.setSize(imageView, CGSize.Make(24.0f * MNDisplay.scale, 21.0f * MNDisplay.scale));
			UIView.setCenter(imageView, CGPoint.Make(x, y));
			v.addSubview(imageView);
			x += d;
		}
	}

	/**
	 * Like addImages_toView but uses existing image views and a wider spacing of 40 at scale 1.
	 */
	@SuppressWarnings("unused")
	private void addImageViews_toView(UIImageView images[], UIView v) {
		
		float	x = v.frame.size().x / 2.0f;
		float	y = v.frame.size().y / 2.0f;
		float	d = 40.0f * MNDisplay.scale;
		
		int		n = images.length;
		
		x -= (n-1)*d/2.0f;
		
		for (int i=0; i<n; i++) {
			UIImageView		imageView = images[i];
			UIView.setSize(imageView, CGSize.Make(24.0f * MNDisplay.scale, 21.0f * MNDisplay.scale));
			UIView.setCenter(imageView, CGPoint.Make(x, y));
			v.addSubview(imageView);
			x += d;
		}
	}
	
	/**
	 * Makes a flat button with bold text and a transparent background, and sets a text size that
	 * depends on the display.
	 */
	private UIButton createButton(String text, View.OnClickListener listener) {
		
		int		minSize = MNDisplay.getMinSize();
		
		UIButton button = new UIButton(this);
		button.setBackground(new ColorDrawable(Color.TRANSPARENT));
		button.setTypeface(Typeface.DEFAULT_BOLD);
		// Text size in pixels is one fifteenth of the smaller display side, for example 1080 / 15
		// = 72 px.
		button.setTextSize(TypedValue.COMPLEX_UNIT_PX, minSize/15);
		button.setText(text);
		button.setOnClickListener(listener);

		return button;
	}
	
	/**
	 * Returns the fixed ratio of title height to width; for example, a width of 1080 gives
	 * (int)(1080 * 0.40820312) = 440.
	 */
	private float titleFactor() {
		
		MNKit.getString(R.string.kLoc_lang);
		
		return 0.40820312f;
	}
	
	/**
	 * Slides the logo down by its own height over 1000 ms and then hides it; the logo starts flush
	 * with the bottom edge, so the slide takes it off screen.
	 */
	private void moveLogo() {
		
		Animation anim = new TranslateAnimation(0, 0, 0, logoHeight);
		anim.setDuration(1000);
		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				view.post(new Runnable() {
					@Override
					public void run() {
						// do nothing
					} 
				});
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			// Hiding is posted to the view so that it runs after the animation has finished its
			// last frame.
			@Override
			public void onAnimationEnd(Animation animation) {
				view.post(new Runnable() {
					@Override
					public void run() {
						logoView.setVisibility(View.INVISIBLE);
					} 
				});
			}
		});
		logoView.startAnimation(anim);
	}
	
	/**
	 * Each of the four branches places the board, the title, the version label, the button grid
	 * and, on first layout, the logo.
	 */
	@Override
	public void configureScreen(Configuration config) {
		
		super.configureScreen(config);
		
		// All frames below are computed from these two display sizes in pixels.
		int		width = MNDisplay.getWidth();
		int		height = MNDisplay.getHeight();

		introView.configure();
		
		// Phones and tablets share the layout math and differ only in the board resize call.
		if (MNDisplay.isPhone()) {
			switch (config.orientation) {
			case Configuration.ORIENTATION_PORTRAIT: {
				boardView.resizeToFullPortraitPhone();
				
				UIView.setCenter(boardView, width/2, height-boardView.height()/2);

				int w = width;
				// In portrait the title spans the full width at the top, and the buttons take the
				// area below it, from y = h down.
				int h = (int)(titleFactor() * width);
				int x = 0;
				int y = 0;

				UIView.setFrame(titleView, CGRect.Make(x, y, w, h));
				titleView.setRotation(0.0f);
				
				y += h;
				
				UILabel label = versionLabel;
				
				label.setGravity(Gravity.RIGHT);
				label.setTextColor(0xff004c8d);
				
				CGSize size = NSString.sizeWithFont(this, versionText, versionFont);
				float ww = 2 * size.width();
				
				UIView.setFrame(label, 
						CGRect.Make(width-ww, 0, ww, 2*size.height()));
				
				int buttonWidth = width/10;
				float verticalSpace = height-y;
				int buttonHeight = (int)(verticalSpace/buttonWidth);
				
				// The grid gets the free area dx by dy; columns is 1 if it is more than twice as
				// tall as wide, 3 if it is more than 1.5 times as wide as tall, and otherwise 2.
				int dx = width - x;
				int dy = height - y;
				int columns = 2;
				
				if (dy > 2 * dx) {
					columns = 1;
				}
				else if (dy > 1.5 * dx) {
					columns = 2;
				}
				else if (dx > 1.5 * dy) {
					columns = 3;
				}
				
				int n = buttons.count();
				// For example, at 1080x1920: h = 440, dx = 1080, dy = 1480, none of the tests
				// match, so there are 2 columns, rows = ceil(10/2) = 5, and each cell is 540 by
				// 296.
				int rows = (int)Math.ceil((1.0 * n) / columns);

				int xx = x;
				int yy = y;
				
				int cc = 0;
				
				// buttons fill the columns top to bottom, left to right
				for (int i=0; i<n; i++) {
					// Every rows-th button starts a new column, so with 5 rows buttons 0-4 fill
					// the left column and 5-9 the right one.
					if (i > 0 && i % rows == 0) {
						xx += dx/columns;
						yy = y;
						cc++;
					}
					UIButton button = buttons.objectAtIndex(i);
					UIView.setFrame(button, CGRect.Make(xx, yy, dx/columns, dy/rows));
					yy += (dy/rows);
				}
				
				// The logo is shown at the bottom center, and a one-shot timer is set to call
				// moveLogo after the interval 5.
				if (logoDone == false && logoView != null) {
					UIView.setFrame(logoView, CGRect.Make((width-logoWidth)/2, height-logoHeight, logoWidth, logoHeight));
					logoView.setVisibility(View.VISIBLE);
					TimerTask		task = new TimerTask() {
						@Override
						public void run() {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									moveLogo();
								}
							});
						}
					};
	
					// The timer task can run off the UI thread, which is why it calls moveLogo
					// through runOnUiThread.
					logoTimer = NSTimer.timerWithTimeInterval_task_repeats(5, task, false);
					logoDone = true;
				}
				}
				
				break;
				
			case Configuration.ORIENTATION_LANDSCAPE: {
				
				boardView.resizeToFullLandscapePhone();
				UIView.setCenter(boardView, width-boardView.width()/2, height/2);

				// In landscape the title is sized from the height and turned by -90 degrees to
				// make a vertical strip on the left.
				int w = height;
				int h = (int)(titleFactor() * w);
	
				int x = 0;
				int y = 0;
				
				// The frame is centered so that after rotation it covers x from 0 to h; at
				// 1920x1080, h = 440, the frame is (-320, 320, 1080, 440), and its rotated extent
				// is 0..440 by 0..1080.
				UIView.setFrame(titleView, CGRect.Make((h-w)/2, (height-h)/2, w, h));
				titleView.setRotation(-90.0f);
				
				// The buttons start to the right of the title strip; at 1920x1080, dx = 1480 and
				// dy = 1080 give 2 columns of 5 cells, each 740 by 216.
				x += h;
				
				UILabel label = versionLabel;
				
				label.setGravity(Gravity.LEFT);
				label.setTextColor(0xff004c8d);
				
				CGSize size = NSString.sizeWithFont(this, versionText, versionFont);
				float ww = 2 * size.width();
				
				UIView.setFrame(label, 
						CGRect.Make(0, 0, ww, 2*size.height()));

				int buttonWidth = height/10;
				float verticalSpace = height-h;
				int buttonHeight = (int)(verticalSpace/buttonWidth);
				
				int dx = width - x;
				int dy = height - y;
				int columns = 2;
				
				if (dy > 2 * dx) {
					columns = 1;
				}
				else if (dy > 1.5 * dx) {
					columns = 2;
				}
				else if (dx > 1.5 * dy) {
					columns = 3;
				}
				
				int n = buttons.count();
				int rows = (int)Math.ceil((1.0 * n) / columns);
				
				int xx = x;
				int yy = y;
				
				int cc = 0;
				
				for (int i=0; i<n; i++) {
					if (i > 0 && i % rows == 0) {
						xx += dx/columns;
						yy = y;
						cc++;
					}
					UIButton button = buttons.objectAtIndex(i);
					UIView.setFrame(button, CGRect.Make(xx, yy, dx/columns, dy/rows));
					yy += (dy/rows);
				}
				
				if (logoDone == false && logoView != null) {
					UIView.setFrame(logoView, CGRect.Make((width-logoWidth)/2, height-logoHeight, logoWidth, logoHeight));
					logoView.setVisibility(View.VISIBLE);
					TimerTask		task = new TimerTask() {
						@Override
						public void run() {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									moveLogo();
								}
							});
						}
					};
	
					logoTimer = NSTimer.timerWithTimeInterval_task_repeats(5, task, false);
					logoDone = true;
				}
			}
				break;
			}
			
		} else {
			switch (config.orientation) {
				case Configuration.ORIENTATION_PORTRAIT: {
				// The tablet branches repeat the phone layout but use the tablet board sizes.
				boardView.resizeToFullPortraitTablet();
				UIView.setCenter(boardView, width/2, height-boardView.height()/2);
				
				int w = width;
				int h = (int)(titleFactor() * width);
				int x = 0;
				int y = 0;
				
				UIView.setFrame(titleView, CGRect.Make(x, y, w, h));
				titleView.setRotation(0.0f);
				
				y += h;
				
				UILabel label = versionLabel;
				
				label.setGravity(Gravity.RIGHT);
				label.setTextColor(0xff004c8d);
				
				CGSize size = NSString.sizeWithFont(this, versionText, versionFont);
				float ww = 2 * size.width();
				
				UIView.setFrame(label, 
						CGRect.Make(width-ww, 0, ww, 2*size.height()));

				int buttonWidth = width/10;
				float verticalSpace = height-y;
				int buttonHeight = (int)(verticalSpace/buttonWidth);
	
					int dx = width - x;
					int dy = height - y;
					int columns = 2;
					
					if (dy > 2 * dx) {
						columns = 1;
					}
					else if (dy > 1.5 * dx) {
						columns = 2;
					}
					else if (dx > 1.5 * dy) {
						columns = 3;
					}
					
					int n = buttons.count();
					int rows = (int)Math.ceil((1.0 * n) / columns);
	
					int xx = x;
					int yy = y;
					
					int cc = 0;
					
					for (int i=0; i<n; i++) {
						if (i > 0 && i % rows == 0) {
							xx += dx/columns;
							yy = y;
							cc++;
						}
						UIButton button = buttons.objectAtIndex(i);
						UIView.setFrame(button, CGRect.Make(xx, yy, dx/columns, dy/rows));
						yy += (dy/rows);
					}
	
					
				if (logoDone == false && logoView != null) {
					UIView.setFrame(logoView, CGRect.Make((width-logoWidth)/2, height-logoHeight, logoWidth, logoHeight));
					logoView.setVisibility(View.VISIBLE);
					TimerTask		task = new TimerTask() {
						@Override
						public void run() {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									moveLogo();
								}
							});
						}
					};
	
					logoTimer = NSTimer.timerWithTimeInterval_task_repeats(5, task, false);
					logoDone = true;
				}
			}
			
			break;
			
		case Configuration.ORIENTATION_LANDSCAPE: {
			
			// The board is centered against the right edge, while the title and buttons fill the
			// space to its left.
			boardView.resizeToFullLandscapeTablet();
			UIView.setCenter(boardView, width-boardView.width()/2, height/2);
				
				int w = height;
				int h = (int)(titleFactor() * w);
	
				int x = 0;
				int y = 0;
				
				UIView.setFrame(titleView, CGRect.Make((h-w)/2, (height-h)/2, w, h));
				titleView.setRotation(-90.0f);
				
				x += h;
				
				UILabel label = versionLabel;
				
				label.setGravity(Gravity.LEFT);
				label.setTextColor(0xff004c8d);
				
				CGSize size = NSString.sizeWithFont(this, versionText, versionFont);
				float ww = 2 * size.width();
				
				UIView.setFrame(label, 
						CGRect.Make(0, y, ww, 2*size.height()));
				
				int buttonWidth = height/10;
				float verticalSpace = height-h;
				int buttonHeight = (int)(verticalSpace/buttonWidth);
				
					int dx = width - x;
					int dy = height - y;
					int columns = 2;
					
					if (dy > 2 * dx) {
						columns = 1;
					}
					else if (dy > 1.5 * dx) {
						columns = 2;
					}
					else if (dx > 1.5 * dy) {
						columns = 3;
					}
	
					int n = buttons.count();
					int rows = (int)Math.ceil((1.0 * n) / columns);
					
					int xx = x;
					int yy = y;
					
					int cc = 0;
					
					for (int i=0; i<n; i++) {
						if (i > 0 && i % rows == 0) {
							xx += dx/columns;
							yy = y;
							cc++;
						}
						UIButton button = buttons.objectAtIndex(i);
						UIView.setFrame(button, CGRect.Make(xx, yy, dx/columns, dy/rows));
						yy += (dy/rows);
					}
					
				if (logoDone == false && logoView != null) {
					UIView.setFrame(logoView, CGRect.Make((width-logoWidth)/2, height-logoHeight, logoWidth, logoHeight));
					logoView.setVisibility(View.VISIBLE);
					TimerTask		task = new TimerTask() {
						@Override
						public void run() {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									moveLogo();
								}
							});
						}
					};
	
					logoTimer = NSTimer.timerWithTimeInterval_task_repeats(5, task, false);
					logoDone = true;
				}
			}
				break;
			}
		}
	}
	
	/**
	 * Brings the toggles back into line with the engine state, which other screens may have
	 * changed, and refreshes the board preview.
	 */
	@Override
	public void viewDidAppear() {
		if (userButton != null) {
			userButton.setOn(GameController.players == 2);
			clockButton.setOn(JNI.useClockGet());
			
			boardView.updateData();
			boardView.updatePiecesViews(true);
			boardView.setNeedsDisplay();
			
	    	// Called on each return to the menu; the instanceof test and the flag keep the handler
	    	// and the dialog from being repeated.
	    	tryAddExceptionHandler();
		}
    }
    
    /**
     * Saves settings and state here and again in onStop and onDestroy, so that the latest values
     * are stored whichever callback runs last.
     */
    @Override
    protected void onPause() {
    	super.onPause();
    	Settings.saveSettings(this);
    	Settings.saveState(this);
    }

    @Override
    protected void onStop() {
    	super.onStop();
    	Settings.saveSettings(this);
    	Settings.saveState(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    	Settings.saveSettings(this);
    	Settings.saveState(this);
    	// The speech engine made in onCreate is released with the menu.
    	if (tts != null) {
    		tts.shutdown();
    	}
    }
    
	/**
	 * Sets US English once the engine reports ready; status is not checked.
	 */
	@Override
	public void onInit(int status) {
		tts.setLanguage(Locale.US);
	}
    
}
