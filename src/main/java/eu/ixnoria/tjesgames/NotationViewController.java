/*
 * Shows the move list and PGN header of the game held by the native JNI layer in a table with two
 * layouts, chosen by selectedSegmentIndex. createViews turns game nodes into rows: path indices
 * stored as Integers, or wrapped lists of TextViews. update caches the header values, and the data
 * source builds a cell for each row from them. In column mode the table has seven header rows,
 * then the move rows, then a closing result row; in paragraph mode a blank first row comes before
 * lines of joined text. Menu actions and taps on moves change the native game or its pointer, then
 * call createViews, update and reloadData in that order so the rows match the tree again.
 */
package eu.ixnoria.tjesgames;

import android.app.ActionBar;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import eu.ixnoria.lib.foundation.NSArray;
import eu.ixnoria.lib.foundation.NSIndexPath;
import eu.ixnoria.lib.foundation.NSMutableArray;
import eu.ixnoria.lib.foundation.NSRange;
import eu.ixnoria.lib.foundation.NSString;
import eu.ixnoria.lib.mnkit.MNDisplay;
import eu.ixnoria.lib.mnkit.MNKit;
import eu.ixnoria.lib.uikit.UIAlertView;
import eu.ixnoria.lib.uikit.UIControl;
import eu.ixnoria.lib.uikit.UITableView;
import eu.ixnoria.lib.uikit.UITableViewCell;
import eu.ixnoria.lib.uikit.UITableViewController;
import eu.ixnoria.lib.uikit.UITableViewDataSource;
import eu.ixnoria.lib.uikit.UITableViewDefaultCell;
import eu.ixnoria.lib.uikit.UITableViewDelegate;
import eu.ixnoria.lib.uikit.UITextField;
import eu.ixnoria.tjesgamesfrysk.JNI;
import eu.ixnoria.tjesgamesfrysk.R;

import java.util.Calendar;
import java.util.Vector;

public class NotationViewController extends UITableViewController implements DatePickerDialog.OnDateSetListener
{
	/**
	 * Native handle of the current game; the header text fields write to it when they lose focus,
	 * and update reads from it.
	 */
	private long p_game;

	private MenuItem menuItem_Comment;
	private MenuItem menuItem_Delete;
	private MenuItem menuItem_Board;
	private MenuItem menuItem_makeMainLine;

	private NSMutableArray<String> keys;
	private NSMutableArray<String> values;

	/**
	 * Picks the layout: 0 is column mode and 1 is paragraph mode, as tested by inColumnMode and
	 * inParagraphMode.
	 */
	private int selectedSegmentIndex = 0;

	/**
	 * Rows below the header, rebuilt by createViews. An Integer is an encoded path index drawn as
	 * a move or comment cell; an NSArray<TextView> is one wrapped line of variation or paragraph
	 * text.
	 */
	private NSMutableArray<Object>	rows;

	// used in processNode functions
	private NSMutableArray<TextView>	views;

	/**
	 * Maps a header table row to the PGN field index the native game uses; for example row 4 reads
	 * field 2 and row 0 reads field 4. Its seven entries must agree with headerSize and the keys
	 * list.
	 */
	private static final int[]	pgnFieldIndex = {
		4,	// white
		5,	// black
		0,	// event
		1,	// site
		2,	// date
		3,	// round
		6  	// result
	};


	@SuppressWarnings("unused")
	private byte uiViewControllerFlag;
	@SuppressWarnings("unused")
	private byte androidAppActivityFlag;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		view.setBackgroundColor(0xFFDDDDDD);
		setContentView();

		ActionBar actionBar = this.getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
		
		actionBar.setSubtitle(R.string.kLoc_Notation);
		
		// Captured again in onResume, as the board may load another game. update() and the header
		// text fields use this game handle.
		p_game = JNI.ourGame();

		keys = new NSMutableArray<String>();
		keys.addObject(MNKit.getString(R.string.kLoc_PGN_White));
		keys.addObject(MNKit.getString(R.string.kLoc_PGN_Black));
		keys.addObject(MNKit.getString(R.string.kLoc_PGN_Event));
		keys.addObject(MNKit.getString(R.string.kLoc_PGN_Site));
		keys.addObject(MNKit.getString(R.string.kLoc_PGN_Date));
		keys.addObject(MNKit.getString(R.string.kLoc_PGN_Round));
		keys.addObject(MNKit.getString(R.string.kLoc_PGN_Result));

		// Fills rows and the header values before the table is wired, because the data source
		// reads rows.count() and rows.objectAtIndex.
		createViews();
		update();

		tableView.setBackgroundColor(Color.TRANSPARENT);
		tableView.setDivider(null);
		
		tableView.setDataSource(new UITableViewDataSource()
		{
			@Override
			public int numberOfRowsInSection(int section)
			{
				// Column mode adds the seven header rows. Both modes add one extra row: the
				// closing result row in column mode, and a blank first row in paragraph mode.
				if (inColumnMode())
				{
					return headerSize() + rows.count() + 1;
				}
				return rows.count() + 1;
			}

			@Override
			public String titleForHeaderInSection(int section)
			{
				return null;
			}

			@Override
			public View cellForRowAtIndexPath(NSIndexPath indexPath)
			{
				View cell;
				int row = indexPath.row();
				if (inColumnMode())
				{
					int n = headerSize();
					if (row < n)
					{
						switch (row)
						{
							// Row 4 holds the date field; an empty date shows as ????.??.??, and
							// tapping the row opens the date picker from the delegate below.
							case 4:
								{
									UITableViewDefaultCell _cell = new UITableViewDefaultCell(NotationViewController.this);
									cell = _cell;
									int j = pgnFieldIndex[row];
									String date = GameController.sharedInstance().pgnFieldValue(j);
									if (date.equals(""))	date = "????.??.??";
									_cell.textLabel.setText(GameController.pgnLocalizedFieldName(j) + " " + date);
								}
								break;
							// Row 6 holds the result; the four segments stand for "*", "1-0",
							// "1/2-1/2" and "0-1". An empty result selects segment 0, and any
							// other value leaves the segment as the cell created it.
							case 6:
								{
									PgnResultCell _cell = new PgnResultCell(NotationViewController.this);
									cell = _cell;
									int j;
									j = pgnFieldIndex[row];
									_cell.textLabel.setText(GameController.pgnLocalizedFieldName(j));
									String s = GameController.sharedInstance().pgnFieldValue(j);
									if (s.equals("") || s.equals("*"))
										_cell.seg.setSelectedSegmentIndex(0);
									else if (s.equals("1-0"))
										_cell.seg.setSelectedSegmentIndex(1);
									else if (s.equals("1/2-1/2"))
										_cell.seg.setSelectedSegmentIndex(2);
									else if (s.equals("0-1"))
										_cell.seg.setSelectedSegmentIndex(3);
									_cell.seg.setEventValueChangedListener(new UIControl.EventValueChangedListener()
									{
										@Override
										public void valueChanged()
										{
											// Uses the same order as the mapping above, so segment
											// 2 writes "1/2-1/2"; reloadData then redraws the
											// closing result row.
											final String s[] = { "*", "1-0", "1/2-1/2", "0-1" };
											String valueString = s[_cell.seg.selectedSegmentIndex()];
											JNI.gameFieldSet(JNI.ourGame(), JNI.PGN_FIELD_RESULT,  valueString);
											tableView.reloadData();
										}
									});
								}
								break;
							default:
								{
									PgnFieldCell _cell = new PgnFieldCell(NotationViewController.this);
									cell = _cell;
									int j = pgnFieldIndex[row];
									_cell.textLabel.setText(GameController.pgnLocalizedFieldName(j));
									UITextField tf = _cell.textField;
									final int rowIndex = row;
									// The typed value is stored only when focus leaves the field,
									// so text still being edited is not yet in the game.
									tf.setOnFocusChangeListener(new View.OnFocusChangeListener()
									{
										@Override
										public void onFocusChange(View view, boolean hasFocus)
										{
											if (!hasFocus)
											{
												String stringValue = tf.text();
												JNI.gameFieldSet(p_game, pgnFieldIndex[rowIndex],  stringValue);	// button index to PGN Field index
											}
										}
									});
									_cell.textField.setText(GameController.sharedInstance().pgnFieldValue(j));
									_cell.textField.setHint(GameController.pgnFieldDefaultValue(j));
								}
								break;
						}
					}
					else
					{
						// Past the header, row indexes rows, and the index equal to rows.count()
						// is the closing result row.
						row -= n;
						if (row == rows.count())
						{
							NotationResultTableViewCell _cell = new NotationResultTableViewCell(NotationViewController.this);
							cell = _cell;
							_cell.textLabel.setText(GameController.sharedInstance().formattedStringResult());
						}
						else
						{
							Object object = rows.objectAtIndex(row);
							if (object instanceof Integer)
							{
								// An Integer j packs a kind and a path index. j % 2 is 0 for a
								// move line and 1 for a comment line, and j / 2 is the index
								// passed to ourPtrPath; for j = 7 the kind is comment and the path
								// index is 3.
								int j = (Integer) object;
								int parity = j % 2;
								j /= 2;
								long p_node = JNI.ourPtrPath(j);

								switch (parity)
								{
									case 0:		// main line, line number
										{
											NotationMovesTableViewCell _cell = new NotationMovesTableViewCell(NotationViewController.this);
											cell = _cell;

											// Turns the path index into a ply count to number the
											// move. For path index 3 and plyOffset 0, j becomes 2,
											// l is 0 (white) and the number reads "2.".
											j--;	// back up one line
											j += JNI.plyOffset();
											int l = j % 2;
											j /= 2;

											switch (l)
											{
												case 0:		// white node
													_cell.numberTextLabel.setText((j + 1) + ".");
													_cell.whiteView.node = p_node;
													attachGestureRecognizers(_cell.whiteView);
													// The node under the game pointer is drawn in red,
													// here and in the other move and comment cells.
													if (p_node == JNI.ptrNode(JNI.ourPtr()))
													{
														_cell.whiteView.label.setTextColor(Color.RED);
													}
													_cell.whiteView.label.setText(JNI.nodeStr(p_node)
															+ TjesNode.excl_names[JNI.exclGet(p_node)]);
													// When the white move has a single continuation and
													// no comment, the black reply is shown in the same
													// cell.
													if (JNI.nodeIsOnlyChild(p_node))	// check for comment as well
													{
														if (JNI.nodeCommentGet(p_node).equals(""))
														{
															p_node = JNI.nodeChild(p_node);
															if (p_node != 0)
															{
																_cell.blackView.node = p_node;
																attachGestureRecognizers(_cell.blackView);
																if (p_node == JNI.ptrNode(JNI.ourPtr()))
																{
																	_cell.blackView.label.setTextColor(Color.RED);
																}
																_cell.blackView.label.setText(JNI.nodeStr(p_node)
																		+ TjesNode.excl_names[JNI.exclGet(p_node)]);
															}
														}
													}
													break;
												case 1:		// black node
													_cell.numberTextLabel.setText((j + 1) + ".");
													// A line that starts with a black move shows a
													// placeholder in the white slot, which gets no tap
													// handler.
													_cell.whiteView.label.setText(".....");
													_cell.blackView.node = p_node;
													attachGestureRecognizers(_cell.blackView);
													if (p_node == JNI.ptrNode(JNI.ourPtr()))
													{
														_cell.blackView.label.setTextColor(Color.RED);
													}
													_cell.blackView.label.setText(JNI.nodeStr(p_node)
															+ TjesNode.excl_names[JNI.exclGet(p_node)]);
													break;
											}
										}
										break;
									case 1:		// comment / empty line
										{
											NotationCommentTableViewCell _cell = new NotationCommentTableViewCell(NotationViewController.this);
											cell = _cell;
											if (p_node == JNI.ptrNode(JNI.ourPtr()))
											{
												_cell.textLabel.setTextColor(Color.RED);
											}
											_cell.textLabel.setText(JNI.nodeCommentGet(p_node));
										}
										break;
									default:
										cell = null;
										break;
								}
							}
							else if (object instanceof NSArray)
							{
								@SuppressWarnings("unchecked")
								NSArray<TextView> _views = (NSArray<TextView>) object;
								UITableViewCell _cell = new UITableViewCell(NotationViewController.this);
								_cell.setOrientation(LinearLayout.HORIZONTAL);
								for (TextView v : _views)
								{
									final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
									// A View can have only one parent, and cells are rebuilt on
									// every call, so each TextView is detached from its earlier
									// cell before it is added to this one.
									ViewGroup parent = (ViewGroup) v.getParent();
									if (parent != null)
									{
										parent.removeView(v);
									}
									_cell.addView(v, params);
								}
								cell = _cell;
							}
							else
							{
								cell = null;
							}
						}
					}
				}
				else
				{
					if (row == 0)
					{
						UITableViewDefaultCell _cell = new UITableViewDefaultCell(NotationViewController.this);
						cell = _cell;
					}
					else
					{
						// Skips the blank first row, so row 1 shows rows[0] as the joined text of
						// its TextViews.
						row--;

						@SuppressWarnings("unchecked")
						NSArray<TextView> r = (NSArray<TextView>) rows.objectAtIndex(row);
						{
							UITableViewDefaultCell _cell = new UITableViewDefaultCell(NotationViewController.this);
							cell = _cell;
							String s = "";
							for (int j = 0; j < r.count(); j++)
							{
								TextView v = r.objectAtIndex(j);
								s += v.getText();
							}
							_cell.textLabel.setText(s);
						}
					}
				}
				return cell;
			}
		});

		tableView.setDelegate(new UITableViewDelegate()
		{
			@Override
			public void didSelectRowAtIndexPath(UITableView tableView, View view, NSIndexPath indexPath)
			{
				int row = indexPath.row();
				if (inColumnMode())
				{
					int n = headerSize();
					if (row < n)
					{
						switch (row)
						{
							case 4:
								// select date
								{
									// Defaults to today's date. Each part of a stored yyyy.MM.dd
									// date that is not question marks replaces the matching
									// default, so "1990.??.15" opens on day 15 of the current
									// month in 1990; the month is reduced by one because Calendar
									// months start at 0.
									Calendar c = Calendar.getInstance();

									int year = c.get(Calendar.YEAR);
									int month = c.get(Calendar.MONTH);
									int day = c.get(Calendar.DAY_OF_MONTH);

									String dateString;	// yyyy.MM.dd
							
									dateString = GameController.sharedInstance().pgnFieldValue(JNI.PGN_FIELD_DATE);
									// Only a ten-character date is parsed; any other length keeps
									// all of today's values.
									if (NSString.length(dateString) == 10)
									{
										String yearString = NSString.substringWithRange(dateString, NSRange.NSMakeRange(0, 4));
										String monthString = NSString.substringWithRange(dateString, NSRange.NSMakeRange(5, 2));
										String dayString = NSString.substringWithRange(dateString, NSRange.NSMakeRange(8, 2));
										
										if (!yearString.equals("????"))		year = NSString.integerValue(yearString);
										if (!monthString.equals("??"))		month = NSString.integerValue(monthString) - 1;
										if (!dayString.equals("??"))		day = NSString.integerValue(dayString);
									}

									DatePickerDialog dialog = new DatePickerDialog(
											NotationViewController.this,
											NotationViewController.this,
											year, month, day);
									dialog.show();
								}
								break;
							default:
								break;
						}
					}
				}
			}
		});
	}

	/**
	 * Edits the comment of the node under the game pointer in an alert with a text box. On OK the
	 * comment is stored if the node is non-zero, ptrUpdate refreshes the pointer, and the rows are
	 * rebuilt.
	 */
	private void handleComment()
	{
		final EditText input = new EditText(this);

		final long ptr = JNI.ourPtr();
		final long p_node = JNI.ptrNode(ptr);

		input.setText(JNI.nodeCommentGet(p_node));

		UIAlertView alertView = new UIAlertView(this);

		alertView.setTitle(R.string.kLoc_Comment);
		alertView.setView(input);

		alertView.setPositiveButton(R.string.kLoc_OK, new DialogInterface.OnClickListener()
		{
		public void onClick(DialogInterface dialog, int whichButton)
			{
				String s = input.getText().toString();
				if (p_node != 0)
				{
					JNI.nodeCommentSet(p_node, s);
				}
				JNI.ptrUpdate(ptr);
				createViews();
				update();
				tableView.reloadData();
			}
		});

		alertView.setNegativeButton(R.string.kLoc_APPLE_Cancel, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
				// Do nothing.
			}
		});

		alertView.show();
	}

	/**
	 * Asks for confirmation, then removes the node under the pointer from its parent; nothing is
	 * offered when the pointer is at the root.
	 */
	private void handleDelete()
	{
		final long ptr = JNI.ourPtr();
		final long p_node = JNI.ptrNode(ptr);

		if (!JNI.nodeIsRoot(p_node))
		{
			final String moveStr = JNI.nodeStr(p_node);
			String title = NSString.arrayArg(R.string.kLoc_Delete_move_X,  new String[] { moveStr });

			UIAlertView alertView = new UIAlertView(this);

			alertView.setTitle(title);

			alertView.setPositiveButton(R.string.kLoc_Confirm, new DialogInterface.OnClickListener()
			{
			public void onClick(DialogInterface dialog, int whichButton)
				{
					// The pointer steps back first, so ptrNode(ptr) then yields the parent and the
					// pointer no longer rests on the node being removed; legalMovegen runs for
					// that position before the removal.
					JNI.ourPtrMoveBackward();	// go to parent node
					JNI.legalMovegen();
					final long p_parent = JNI.ptrNode(ptr);
					JNI.removeChild(p_parent, p_node);
					JNI.ptrUpdate(ptr);
					createViews();
					update();
					tableView.reloadData();
				}
			});

			alertView.setNegativeButton(R.string.kLoc_APPLE_Cancel, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int whichButton)
				{
					// Do nothing.
				}
			});

			alertView.show();
		}
	}

	/**
	 * Opens the board screen in annotation mode through pushIntent.
	 */
	private void handleBoard()
	{
		Intent intent = new Intent(this, BoardViewController.class);
		intent.putExtra("kind", BOARD.ANNOTATION);
		pushIntent(intent);
	}

	/*
	 * make main line
	 */
	private void handleMakeMainLine()
	{
		long ptr = JNI.ourPtr();
		long p_node = JNI.ptrNode(ptr);
		JNI.makeMainLine(p_node);
		JNI.ptrUpdate(ptr);		// ptrNode might be changed
		createViews();
		update();
		tableView.reloadData();
	}

	/**
	 * Number of header rows, one for each pgnFieldIndex entry.
	 */
	private int headerSize()
	{
		return 7;
	}

	/**
	 * Makes a tap on a move label jump to that move, replaying the game from its start so that the
	 * pointer ends on the tapped node.
	 */
	private void attachGestureRecognizers(NotationMoveView notationMoveView)
	{
		// The node is captured when the listener is attached, and a tap uses this value.
		final long final_p_node = notationMoveView.node;

		notationMoveView.label.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				long p_node = final_p_node;
				long p_ptr = JNI.ourPtr();

				Vector<Long> vec = new Vector<Long>();
				int i = 0;

				// Collects the moves from the tapped node up to the root, so vec holds them in
				// reverse order and i counts them.
				while (!JNI.nodeIsRoot(p_node))
				{
					vec.add(JNI.nodeM(p_node));
					p_node  = JNI.nodeParent(p_node);
					i++;
				}
				while (JNI.ply() > 0) JNI.ourPtrMoveBackward();
				// After the pointer is rewound to ply 0, replays vec from its last entry, the
				// first move after the root, down to index 0, the tapped move.
				while (i > 0)
				{
					i--;
					long p_m = vec.elementAt(i);
					// special path
					JNI.ptrDoMove(p_ptr, p_m, true);
					JNI.gamePlaymove(p_m);
					JNI.legalMovegen();
				}
				createViews();
				update();
				tableView.reloadData();
			}
		});
	}

	/**
	 * Adds a plain text piece with a trailing space to views; its measured width becomes its
	 * minimum width, which createViews uses to wrap the pieces into lines.
	 */
	private void processLabel(String str)
	{
		str += " ";
		final TextView textView = new TextView(this);
		textView.setPadding(6, 6, 6, 6);

		textView.setTextColor(Color.BLACK);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, MNDisplay.scale * 22.0f);
		Rect bounds = new Rect();
		Paint textPaint = textView.getPaint();
		textPaint.getTextBounds(str, 0, str.length(), bounds);
		bounds.height();
		int width = bounds.width();
		textView.setMinimumWidth(width);

		textView.setText(str);
		views.addObject(textView);
	}

	private void processNumber(int i, int ply)
	{
		String str;
		// i counts plies from the start, so an even i gives a white number and an odd i a black
		// one: i = 4 gives "3. " and i = 5 gives "3... ".
		str = (i / 2 + 1) + ((i % 2) == 0 ? "." : "...") + " ";

		final TextView textView = new TextView(this);
		textView.setPadding(6, 6, 6, 6);

		textView.setTextColor(Color.BLACK);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, MNDisplay.scale * 22.0f);
		Rect bounds = new Rect();
		Paint textPaint = textView.getPaint();
		textPaint.getTextBounds(str, 0, str.length(), bounds);
		bounds.height();
		int width = bounds.width();
		textView.setMinimumWidth(width);

		textView.setText(str);
		views.addObject(textView);

	}

	/**
	 * Adds a tappable move piece that remembers its node for the jump in attachGestureRecognizers;
	 * the move under the pointer is drawn in red.
	 */
	private void processMove(final long p_node, int ply)
	{
		long p_m = JNI.nodeM(p_node);
		String str = JNI.movestr(p_m) + " ";
		final NotationMoveView moveView = new NotationMoveView(this);
		final TextView textView = moveView.label;

		Rect bounds = new Rect();
		Paint textPaint = textView.getPaint();
		textPaint.getTextBounds(str, 0, str.length(), bounds);
		bounds.height();
		int width = bounds.width();
		textView.setMinimumWidth(width);

		textView.setText(str);
		moveView.node = p_node;
		attachGestureRecognizers(moveView);
		textView.setTypeface(null, Typeface.NORMAL);

		if (p_node == JNI.ptrNode(JNI.ourPtr()))
		{
			textView.setTextColor(Color.RED);
		}
		views.addObject(textView);
	}

	/**
	 * Splits a comment at spaces into one piece per word so lines can wrap between words; these
	 * pieces get no tap handler.
	 */
	private void processComment(String str)
	{
		String[] ss = NSString.componentsSeparatedByString(str, " ");
		for (int i = 0; i < ss.length; i++)
		{
			String s = ss[i];
			s += " ";
			final NotationMoveView moveView = new NotationMoveView(this);
			final TextView textView = moveView.label;
			Rect bounds = new Rect();
			Paint textPaint = textView.getPaint();
			textPaint.getTextBounds(s, 0, s.length(), bounds);
			bounds.height();
			int width = bounds.width();
			textView.setMinimumWidth(width);

			textView.setText(s);
			textView.setTypeface(null, Typeface.NORMAL);

			views.addObject(textView);
		}
	}

	/**
	 * Walks one line down through first children from p_node, where i is the ply index of p_node.
	 * A move gets a number when it is white, when it comes first, or when a comment or variation
	 * came before it. A comment follows in braces, and each later sibling follows in parentheses
	 * as a nested line whose first node does not list its own siblings. When doFullLine is set,
	 * the game result follows the leaf.
	 */
	private void processNode(long p_node, int i, int ply, boolean doFullLine, boolean doSiblings)
	{
		boolean requireLineNumber = true;

		while (p_node != 0)
		{
			if (requireLineNumber || i % 2 == 0)	processNumber(i, ply);
			requireLineNumber = false;
			processMove(p_node, ply);

			if (doFullLine)
			{
				if (JNI.nodeIsLeaf(p_node))	// look for end
				{
					GameController gc = GameController.sharedInstance();
					processLabel(gc.formattedStringResult());
				}
			}

			String comment = JNI.nodeCommentGet(p_node);
			if (!comment.equals(""))
			{
				processLabel("{");
				processComment(comment);
				processLabel("}");
				requireLineNumber = true;
			}
			if (doSiblings)
			{
				long siblingPtr;
				siblingPtr = JNI.nodeSibling(p_node);
				// The sibling loop is skipped for an only child.
				if (!JNI.nodeIsOnlyChild(p_node))
				{
					while (siblingPtr != 0)
					{
						processLabel("(");
						processNode(siblingPtr, i, ply + 1, false, false);
						processLabel(")");
						requireLineNumber = true;
						siblingPtr = JNI.nodeSibling(siblingPtr);
					}
				}
			}

			p_node = JNI.nodeChild(p_node);
			i++;
			doSiblings = true;	// so will be also for children
		}
	}

	/**
	 * Rebuilds rows from the native tree and wraps pieces greedily so each line's summed minimum
	 * widths stay within 75% of the display width. With a limit of 300, widths 120, 120 and 100
	 * give one line of two pieces and one line of a single piece; a piece wider than the limit
	 * sits alone on its line.
	 */
	private void createViews()
	{
		float maxWidth = 0.75f * MNDisplay.widthPixels;
		int i;

		if (inColumnMode())
		{
			long p_node;

			rows = new NSMutableArray<Object>();

			int n = JNI.ourPtrRow2pathSize();
			for (i = 0; i < n; i++)
			{
				// A non-negative value is an encoded move or comment row and is kept as an
				// Integer; a negative value -j marks the variations that branch off path node j.
				int j = JNI.ourPtrRow2path(i);
				if (j < 0)
				{
					j = -j;
					p_node = JNI.ourPtrPath(j);
					views = new NSMutableArray<TextView>();
					{
						p_node = JNI.nodeSibling(p_node);
						while (p_node != 0)
						{
							processLabel("(");
							// The variations of path node j start at ply index plyOffset + j - 1,
							// the same count the move cells use.
							processNode(p_node, JNI.plyOffset() + j - 1, 1, false, false);
							processLabel(")");
							p_node = JNI.nodeSibling(p_node);
						}
					}

					// wrap the views into rows that fit the available width
					float width = 0;
					NSMutableArray<TextView> a = null;
					for (int i1 = 0; i1 < views.count(); i1++)
					{
						TextView v = views.objectAtIndex(i1);
						float f = v.getMinimumWidth();
						if (a == null || width + f > maxWidth)
						{
							width = 0;
							a = new NSMutableArray<TextView>();
							rows.addObject(a);
						}
						a.addObject(v);
						width += f;
					}
				}
				else
				{
					rows.addObject(new Integer(j));
				}
			}
		}
		else
		{
			long p_node;

			views = new NSMutableArray<TextView>();

			// Paragraph mode writes the whole game: the root comment in braces, then the line from
			// the first move with all its variations, and the result.
			p_node = JNI.ptrGame(JNI.ourPtr());
			p_node = JNI.gameRoot(p_node);
			if (p_node != 0)
			{
				String comment = JNI.nodeCommentGet(p_node);
				if (!comment.equals(""))
				{
					processLabel("{");
					processComment(comment);
					processLabel("}");
				}

				p_node = JNI.nodeChild(p_node);
			}
			processNode(p_node, JNI.plyOffset(), 0, true, true);
	
			rows = new NSMutableArray<Object>();

			float width = 0;
			NSMutableArray<TextView> a = null;

			for (i = 0; i < views.count(); i++)
			{
				TextView v = views.objectAtIndex(i);
				float f = v.getMinimumWidth();
				if (a == null || width + f > maxWidth)
				{
					width = 0;
					a = new NSMutableArray<TextView>();
					rows.addObject(a);
				}
				a.addObject(v);
				width += f;
			}
		}
	}

	private boolean inColumnMode()
	{
		return selectedSegmentIndex == 0;
	}

	@SuppressWarnings("unused")
	private boolean inParagraphMode()
	{
		return selectedSegmentIndex == 1;
	}

	/**
	 * Caches six header values read from p_game, and the formatted result as the seventh, in
	 * pgnFieldIndex row order.
	 */
	private void update()
	{
		String str;

		values = new NSMutableArray<String>();
		for (int i = 0; i < 6; i++)
		{
			str = JNI.gameGetFieldValue(p_game, pgnFieldIndex[i]);
			values.addObject(str);
		}
		str = GameController.sharedInstance().formattedStringResult();
		values.addObject(str);
	}

	/**
	 * Reads the game handle again and rebuilds the rows from it. Android also runs this right
	 * after onCreate.
	 */
	@Override
    public void onResume()
    {
        super.onResume();	// Always call the superclass method first
        p_game = JNI.ourGame();
        createViews();
		update();
		tableView.reloadData();
    }

	/**
	 * The three icon items always show in the action bar. The references are kept so
	 * onOptionsItemSelected can tell the items apart by identity.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuItem item;

		item = menuItem_Comment = menu.add("");
		item.setIcon(R.drawable.ic_action_edit);
        item.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);

        item = menuItem_Delete = menu.add("");
		item.setIcon(R.drawable.ic_action_cut);
        item.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);

        item = menuItem_Board = menu.add("");
		item.setIcon(R.drawable.mjn_board);
		item.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);

		item = menuItem_makeMainLine = menu.add(R.string.kLoc_Make_main_line);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item == menuItem_Comment)		handleComment();
		else if (item == menuItem_Delete)	handleDelete();
		else if (item == menuItem_Board)	handleBoard();
		else if (item == menuItem_makeMainLine)	handleMakeMainLine();
		else
		{
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	/**
	 * Stores the picked date as yyyy.MM.dd and adds one to the zero-based month: year 1990, month
	 * 0, day 5 becomes "1990.01.05". It writes to JNI.ourGame() and reloads the table so the date
	 * row shows the new value.
	 */
	@Override
	public void onDateSet(DatePicker view, int year, int month, int day)
	{
		final String format = "%04d.%02d.%02d";

		String dateString = String.format(format, year, month + 1, day);

		long p_game = JNI.ourGame();

		JNI.gameFieldSet(p_game, JNI.PGN_FIELD_DATE, dateString);

		tableView.reloadData();
	}

}
