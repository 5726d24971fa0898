/*
 * Drives the app under Robolectric from the study tab's lesson list into lesson maps and
 * checkpoint screens. Each test checks three things: which activity is started, which rows the
 * app's SQLite database holds, and which files lie under the lesson folder on external storage.
 * Progress is posted to and read back from the backend to check the sync both ways. The helpers at
 * the end find list rows and map cells by their visible text, click a view inside them and idle
 * the main looper so the posted work runs. They count rows with raw SQL through the app's
 * DBHelper. The 360dp by 1600dp qualifiers matter because row() and cell() search only the
 * children a list has laid out.
 */
package com.teldaza.interlife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.teldaza.interlife.activity.BuyVipActivity;
import com.teldaza.interlife.activity.CourseSelectActivity;
import com.teldaza.interlife.activity.LessonActivity;
import com.teldaza.interlife.activity.MainActivity;
import com.teldaza.interlife.activity.MyApplication;
import com.teldaza.interlife.activity.StudyPassageActivity;
import com.teldaza.interlife.activity.StudySentenceActivity;
import com.teldaza.interlife.activity.StudyTestActivity;
import com.teldaza.interlife.activity.StudyTextActivity;
import com.teldaza.interlife.activity.StudyWordActivity;
import com.teldaza.interlife.activity.StudyknowledgeActivity;
import com.teldaza.interlife.adapter.LessonAdapter;
import com.teldaza.interlife.bean.TopicProgressBean;
import com.teldaza.interlife.db.DBHelper;
import com.teldaza.interlife.db.TopicProgressDbHelper;
import com.teldaza.interlife.service.AudioPlayerService;
import com.teldaza.interlife.utils.LessonUtils;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import backend.BackendServer;

/**
 * The study path from the study tab to the screen of a checkpoint: lesson list, start and
 * continue, course choice, lesson map, opening a checkpoint, audio,
 * progress sync, and the rules they rest on.
 */
@Config(qualifiers = "w360dp-h1600dp")
public class StudyPathTest extends AppTestBase {

	/** Units and lessons come from the server into the DB; free opens, not free asks for VIP. */
	@Test
	public void lessonListComesFromServerAndOpensFreeLessonsOnly() {
		MainActivity main = guestOnMain();
		ListView list = main.findViewById(R.id.main_lv);
		// The condition is a lambda, so row() lays out and searches the list afresh each time it
		// is evaluated.
		waitUntil("lessons listed", () -> row(list, "Hello") != null);
		assertNotNull(row(list, "Unit 1: Greetings"));
		assertNotNull(row(list, "Where is it?"));
		// count() binds "17" to the placeholder, so this asks for exactly six stored lesson rows
		// of course 17.
		assertEquals(6, count("select count(*) from lesson_db where Cid = ?", "17"));

		// The lesson that is not free leads to BuyVipActivity instead of a lesson map.
		click(row(list, "How much is it?"), R.id.course_rel);
		started(main, BuyVipActivity.class);

		click(row(list, "Hello"), R.id.course_rel);
		LessonActivity lesson = next(main, LessonActivity.class);
		assertEquals("Hello", text(lesson, R.id.topbar_center_txt));
	}

	/** Start opens the first checkpoint of the first lesson; continue opens the recorded one. */
	@Test
	public void startOpensFirstCheckpointAndContinueOpensTheRecordedOne() {
		MainActivity main = guestOnMain();
		TextView button = main.findViewById(R.id.more_continue_btn);
		// Before any progress exists, the button must be clickable and carry the start text.
		waitUntil("start button", () -> button.isClickable()
				&& main.getString(R.string.word_p_start_study).equals(button.getText().toString()));
		waitUntil("lessons listed", () -> row((ListView) main.findViewById(R.id.main_lv), "Hello") != null);

		// With no recorded checkpoint, one press opens the lesson map of "Hello" and, from it, the
		// word checkpoint straight away.
		button.performClick();
		LessonActivity first = next(main, LessonActivity.class);
		assertEquals("Hello", text(first, R.id.topbar_center_txt));
		started(first, StudyWordActivity.class);

		// Opening Grammar becomes the recorded place, so the same button switches to the continue
		// text and later reopens StudyknowledgeActivity instead of the words.
		click(cell(first, "Grammar"), R.id.lesson_item_rel);
		next(first, StudyknowledgeActivity.class);
		waitUntil("continue button", () -> main.getString(R.string.word_p_keep_study).equals(button.getText().toString()));

		button.performClick();
		LessonActivity again = next(main, LessonActivity.class);
		assertEquals("Hello", text(again, R.id.topbar_center_txt));
		started(again, StudyknowledgeActivity.class);
	}

	/** The checkpoints of the lesson, its progress ring and goals; a checkpoint the server locks refuses. */
	@Test
	public void lessonMapShowsCheckpointsAndRefusesLockedOnes() {
		MainActivity main = guestOnMain();
		// the server holds the sentence checkpoint of lesson 101 as locked for this user
		post("/life/checkpoint/progress", "uID", uid(), "lessonID", "101", "records", "1002|-1|0");
		LessonActivity lesson = openLesson(main, "Hello");
		for (String name : new String[] { "New words", "Sentences", "Dialogue", "Passage", "Grammar", "Test" }) {
			assertNotNull(name, cell(lesson, name));
		}
		// the map snakes: a connector joins each cell to the one before it, and the second row turns
		// back under the end of the first (up to the rounding of the cell widths to whole pixels)
		View words = cell(lesson, "New words").findViewById(R.id.lesson_item_rel);
		View sentences = cell(lesson, "Sentences").findViewById(R.id.lesson_item_rel);
		View line = cell(lesson, "Sentences").findViewById(R.id.lesson_gv_left_line);
		// The connector of Sentences starts exactly where the New words cell ends and ends where
		// the Sentences cell begins.
		assertEquals(left(words) + words.getWidth(), left(line));
		assertEquals(left(line) + line.getWidth(), left(sentences));
		// The three-argument assertEquals widens the ints to double and allows up to 2 pixels
		// between Dialogue, last of the first row, and Passage, first of the second.
		assertEquals(left(cell(lesson, "Dialogue").findViewById(R.id.lesson_item_rel)),
				left(cell(lesson, "Passage").findViewById(R.id.lesson_item_rel)), 2);
		assertEquals("0%", text(lesson, R.id.test_result_tv));
		assertEquals("1.Greet someone\n2.Say your name", text(lesson, R.id.study_effect));

		LessonAdapter adapter = (LessonAdapter) ((ListView) lesson.findViewById(R.id.lesson_gv)).getAdapter();
		// Item 1 is Sentences; the map can show before the server's lock arrives, so the tap waits
		// for the merged status.
		waitUntil("the server's lock merged", () -> adapter.getItem(1).getCpStatus() == -1);
		// Clearing the toasts makes latestToast() report only what the following tap shows.
		ShadowToast.reset();
		click(cell(lesson, "Sentences"), R.id.lesson_item_rel);
		assertEquals(lesson.getString(R.string.no_unlock), latestToast());
		// A refused tap starts nothing: no activity is queued.
		assertNull(shadowOf(lesson).peekNextStartedActivity());
	}

	/** A long press on a checkpoint clears its files and rows, and does not open it. */
	@Test
	public void longPressClearsCheckpointFilesAndRows() {
		MainActivity main = guestOnMain();
		LessonActivity lesson = openLesson(main, "Hello");
		click(cell(lesson, "New words"), R.id.lesson_item_rel);
		started(lesson, StudyWordActivity.class);
		File folder = new File(lessonFolder(), "1001");
		// The first open has fetched the content, written the word sound and stored six word rows,
		// which the long press must then remove.
		assertTrue(new File(folder, "w100101.wav").exists());
		assertEquals(6, count("select count(*) from cp_word_db where Cpid = ?", "1001"));

		View cell = cell(lesson, "New words").findViewById(R.id.lesson_item_rel);
		// A long press is built by hand: DOWN at (1, 1) inside the cell, then the clock is idled
		// past the long-press timeout with 500 ms spare, then UP with the same down time.
		long down = SystemClock.uptimeMillis();
		cell.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 500));
		cell.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
		// Idling after UP lets any click posted on release run, so a loading dialog or started
		// activity would show up in the checks below.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		// Opening a checkpoint shows its loading dialog at once; lifting the finger must not.
		assertSame(dialog, ShadowDialog.getLatestDialog());
		assertNull(shadowOf(lesson).peekNextStartedActivity());
		// Only confirming the dialog deletes; the folder and rows must both be gone.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil("files and rows cleared", () -> !folder.exists()
				&& count("select count(*) from cp_word_db where Cpid = ?", "1001") == 0);
	}

	/** Each checkpoint's content is fetched and saved, its zip unpacked, and its own screen opens. */
	@Test
	public void openingACheckpointFetchesUnpacksAndOpensItsScreen() {
		MainActivity main = guestOnMain();
		LessonActivity lesson = openLesson(main, "Hello");

		click(cell(lesson, "Sentences"), R.id.lesson_item_rel);
		started(lesson, StudySentenceActivity.class);
		// Four sentence rows are stored; the sound and picture are unpacked into the folder named
		// 1002, and data.zip is removed once unpacked.
		assertEquals(4, count("select count(*) from cp_sentence_db where Cpid = ?", "1002"));
		File folder = new File(lessonFolder(), "1002");
		assertTrue(new File(folder, "s300101.wav").exists());
		assertTrue(new File(folder, "s300104.png").exists());
		assertFalse(new File(folder, "data.zip").exists());
		// The .nomedia file sits in the lesson folder, one level above the checkpoint folders.
		assertTrue(new File(lessonFolder(), ".nomedia").exists());

		click(cell(lesson, "Dialogue"), R.id.lesson_item_rel);
		started(lesson, StudyTextActivity.class);
		assertTrue(new File(lessonFolder(), "1003/t400101_5.wav").exists());
		click(cell(lesson, "Passage"), R.id.lesson_item_rel);
		started(lesson, StudyPassageActivity.class);
		click(cell(lesson, "Grammar"), R.id.lesson_item_rel);
		started(lesson, StudyknowledgeActivity.class);
		assertEquals(2, count("select count(*) from cp_knowledge_db where Cpid = ?", "1005"));
		click(cell(lesson, "Test"), R.id.lesson_item_rel);
		started(lesson, StudyTestActivity.class);
		assertTrue(new File(lessonFolder(), "1006/e60211a.png").exists());
	}

	/** The course tree is listed; a pick is recorded and the study tab reloads that course. */
	@Test
	public void choosingACourseRecordsItAndReloadsTheStudyTab() {
		MainActivity main = guestOnMain();
		ListView list = main.findViewById(R.id.main_lv);
		waitUntil("lessons listed", () -> row(list, "Hello") != null);

		click(main, R.id.answer_lin);
		// peek leaves the intent queued so next() can still take it; the request is kept to hand
		// the result back later.
		Intent request = shadowOf(main).peekNextStartedActivityForResult().intent;
		CourseSelectActivity select = next(main, CourseSelectActivity.class);
		ListView courses = select.findViewById(R.id.course_lv);
		waitUntil("courses listed", () -> row(courses, "Travel Chinese") != null);
		assertNotNull(row(courses, "Chinese courses"));
		GridView grid = row(courses, "Travel Chinese").findViewById(R.id.course_select_gv);
		assertEquals(2, grid.getCount());
		// Position 1 is the second course of the Travel Chinese group; the record checked below
		// carries Cid 27.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		assertTrue(select.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
		waitUntil("the pick recorded", () -> count("select count(*) from course_record_db where Uid = ? and Cid = ?", uid(), "27") == 1);

		// receiveResult hands the selection's result intent to MainActivity as the answer to the
		// kept request, which reloads the study tab.
		shadowOf(main).receiveResult(request, Activity.RESULT_OK, shadowOf(select).getResultIntent());
		assertEquals("Travel Chinese", text(main, R.id.topbar_center_txt));
		waitUntil("the other course's lessons", () -> row(list, "Checking in") != null);
		// The old course's first lesson is gone from the list, not merely joined by the new ones.
		assertNull(row(list, "Hello"));
	}

	/** The passage screen binds the audio service, which plays the checkpoint's sound and reports length and end. */
	@Test
	public void passageSoundPlaysThroughTheBoundServiceWithItsBroadcasts() {
		String sound = new File(lessonFolder(), "1004/t400102.wav").getPath();
		// The length of 2500 ms is registered for the passage sound's path before the screen opens
		// and plays it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(sound), new ShadowMediaPlayer.MediaInfo(2500, 0));
		MainActivity main = guestOnMain();
		LessonActivity lesson = openLesson(main, "Hello");
		click(cell(lesson, "Passage"), R.id.lesson_item_rel);
		StudyPassageActivity passage = next(lesson, StudyPassageActivity.class);

		// mMediaPlayer is a static field of the service, read directly while the screen is bound
		// to it.
		waitUntil("the sound playing", () -> AudioPlayerService.mMediaPlayer != null && AudioPlayerService.mMediaPlayer.isPlaying());
		assertEquals(DataSource.toDataSource(sound), shadowOf(AudioPlayerService.mMediaPlayer).getDataSource());
		waitUntil("its length shown", () -> ((SeekBar) passage.findViewById(R.id.seekbar_media)).getMax() == 2500);
		// 2500 ms shows as 00:02, so the half second is dropped, not rounded up.
		assertEquals("00:02", text(passage, R.id.media_time));
		// Idling 3 s moves the clock past the 2500 ms length, so the player reaches its end and
		// the service reports it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		waitUntil("the end reported", () -> passage.getPlayeStatus() == -1);
	}

	/** Progress waiting for upload reaches the stand-in, and the server's state comes back. */
	@Test
	public void progressSyncUploadsPendingRecordsAndMergesTheServersState() {
		MainActivity main = guestOnMain();
		// done on another device: lesson 102, and checkpoint 1002 of lesson 101
		post("/life/lesson/progress", "uID", uid(), "courseID", "17", "lessonID", "", "records", "102|2|1.0|3|3");
		post("/life/checkpoint/progress", "uID", uid(), "lessonID", "101", "records", "1002|2|1");

		LessonActivity lesson = openLesson(main, "Hello");
		// Opening the lesson fetches the checkpoint progress, so 1002 is stored with cpStatus 2
		// before anything is uploaded.
		waitUntil("checkpoint 1002 merged", () -> count("select count(*) from checkpoint_learnInfo where Cpid = ? and cpStatus = 2", "1002") == 1);
		click(cell(lesson, "Passage"), R.id.lesson_item_rel);
		StudyPassageActivity passage = next(lesson, StudyPassageActivity.class);
		// Opening Passage records 1004 and lesson 101 with UploadStatus 1, which marks a row as
		// waiting for upload.
		waitUntil("progress waiting for upload", () -> count("select count(*) from checkpoint_learnInfo where Cpid = ? and UploadStatus = 1", "1004") == 1
				&& count("select count(*) from lesson_learnInfo where Lid = ? and UploadStatus = 1", "101") == 1);
		TopicProgressBean answer = new TopicProgressBean();
		answer.setCategoryId("7");
		answer.setCourseId("17");
		answer.setLessonId("101");
		answer.setTopicId("60181");
		answer.setEndAnswerResult(1);
		answer.setEndAnswer("0");
		answer.setTimeStamp(1700000000L);
		// One answered topic is stored for this user in topic_progress_record, which must be empty
		// after the sync.
		new TopicProgressDbHelper(main).saveTopicProgress(new ArrayList<>(List.of(answer)), uid());

		passage.finish();
		// Both sync tasks are started directly, not waited for from the app's own schedule.
		LessonUtils.getInstance().sysLessonproTask("17");
		LessonUtils.getInstance().sysTopicProTask(null);
		waitUntil("everything uploaded", () -> count("select count(*) from checkpoint_learnInfo where UploadStatus = 1") == 0
				&& count("select count(*) from lesson_learnInfo where UploadStatus = 1") == 0
				&& count("select count(*) from topic_progress_record") == 0);

		// Posting an empty records string reads back what the server now holds for lesson 101 and
		// course 17.
		String lessons = post("/life/lesson/progress", "uID", uid(), "courseID", "17", "lessonID", "", "records", "").toString();
		assertTrue(lessons, lessons.contains("\"Lid\":\"101\",\"Status\":1"));
		String checkpoints = post("/life/checkpoint/progress", "uID", uid(), "lessonID", "101", "records", "").toString();
		assertTrue(checkpoints, checkpoints.contains("{\"Cpid\":\"1004\",\"Status\":2,\"Progress\":1}"));
		assertTrue(checkpoints, checkpoints.contains("{\"Cpid\":\"1005\",\"Status\":1,\"Progress\":0}"));
		// Lesson 102 comes back with lStatus 2 and progress 1, the second and third fields of the
		// record posted at the start.
		assertEquals(1, count("select count(*) from lesson_learnInfo where Lid = ? and lStatus = 2 and cast(progress as real) = 1", "102"));
		ListView list = main.findViewById(R.id.main_lv);
		waitUntil("lesson 102 shown done on the study tab",
				() -> row(list, "Thank you").findViewById(R.id.item_trophy_img).getVisibility() == View.VISIBLE);
	}

	/** A zip entry that would land outside the checkpoint's folder is refused and nothing opens. */
	@Test
	public void zipEntryOutsideTheCheckpointFolderIsRefused() throws Exception {
		// Port 0 lets the system pick a free port; baseUrl() gives the address the property below
		// points to.
		BackendServer backend = BackendServer.start(0);
		try {
			// The second entry's name climbs out of the checkpoint folder with "../".
			backend.setCheckpointZip("1002", zip("s300101.wav", "../escaped.wav"));
			// The property is set before guestOnMain() runs.
			System.setProperty("interlife.backend", backend.baseUrl());
			MainActivity main = guestOnMain();
			LessonActivity lesson = openLesson(main, "Hello");
			ShadowToast.reset();
			click(cell(lesson, "Sentences"), R.id.lesson_item_rel);

			assertEquals(lesson.getString(R.string.error_decompress_failed), latestToast());
			assertFalse(new File(lessonFolder(), "escaped.wav").exists());
			// The whole checkpoint folder is absent, so the good first entry is not left behind
			// either.
			assertFalse(new File(lessonFolder(), "1002").exists());
			assertFalse(new File(lessonFolder(), "1002/s300101.wav").exists());
		} finally {
			// The server is stopped in finally so a failed assertion does not leave it running.
			backend.stop();
		}
	}

	/**
	 * A stored checkpoint version that differs from the server's drops files and rows by the
	 * part that differs: the first both, the second the rows, the third the files. A part missing
	 * from the stored version ("1.0" against "1.0.0") differs there too.
	 */
	@Test
	public void versionPartsDecideWhatIsDropped() throws Exception {
		MainActivity main = guestOnMain();
		LessonActivity lesson = openLesson(main, "Hello");
		click(cell(lesson, "Sentences"), R.id.lesson_item_rel);
		started(lesson, StudySentenceActivity.class);
		File folder = new File(lessonFolder(), "1002");

		// "1.1.0" differs in the second part: the MARK row is fetched again, the marker file
		// stays.
		openSentencesStoredAs(main, "1.1.0", folder);
		assertTrue("files kept", new File(folder, "marker").exists());
		assertEquals("rows fetched again", 0, count("select count(*) from cp_sentence_db where Chinese = 'MARK'"));

		// "1.0.1" differs in the third part: the marker goes and the sound is unpacked again, the
		// MARK row stays.
		openSentencesStoredAs(main, "1.0.1", folder);
		assertFalse("files fetched again", new File(folder, "marker").exists());
		assertTrue(new File(folder, "s300101.wav").exists());
		assertEquals("rows kept", 1, count("select count(*) from cp_sentence_db where Chinese = 'MARK'"));

		// "1.0" lacks a third part and is treated like a different third part: files dropped, rows
		// kept.
		openSentencesStoredAs(main, "1.0", folder);
		assertFalse(new File(folder, "marker").exists());
		assertEquals(1, count("select count(*) from cp_sentence_db where Chinese = 'MARK'"));

		// "2.0.0" differs in the first part: both are dropped, leaving four fresh sentence rows
		// and no MARK.
		openSentencesStoredAs(main, "2.0.0", folder);
		assertFalse(new File(folder, "marker").exists());
		assertTrue(new File(folder, "s300101.wav").exists());
		assertEquals(0, count("select count(*) from cp_sentence_db where Chinese = 'MARK'"));
		assertEquals(4, count("select count(*) from cp_sentence_db where Cpid = ?", "1002"));
	}

	/** A lesson that is not free opens for a user who became VIP (bought through the VIP screen). */
	@Test
	public void lessonThatIsNotFreeOpensOnceTheUserIsVip() {
		MainActivity main = guestOnMain();
		ListView list = main.findViewById(R.id.main_lv);
		waitUntil("lessons listed", () -> row(list, "How much is it?") != null);
		click(row(list, "How much is it?"), R.id.course_rel);
		buyVip(next(main, BuyVipActivity.class));
		click(row(list, "How much is it?"), R.id.course_rel);
		LessonActivity lesson = next(main, LessonActivity.class);
		assertEquals("How much is it?", text(lesson, R.id.topbar_center_txt));
	}

	// ------------------------------------------------------------------------------------ helpers

	private LessonActivity openLesson(MainActivity main, String title) {
		ListView list = main.findViewById(R.id.main_lv);
		waitUntil("lessons listed", () -> row(list, title) != null);
		click(row(list, title), R.id.course_rel);
		LessonActivity lesson = next(main, LessonActivity.class);
		// "Test" is the last checkpoint, so waiting for it means all six cells exist before
		// callers search them.
		waitUntil("checkpoints shown", () -> cell(lesson, "Test") != null);
		return lesson;
	}

	/**
	 * Marks what the last open of the sentence checkpoint left (a file and a row), stores version
	 * as its version, and opens it again from a fresh lesson map.
	 */
	private void openSentencesStoredAs(MainActivity main, String version, File folder) throws IOException {
		// The folder must already exist from an earlier open; createNewFile does not create
		// directories.
		new File(folder, "marker").createNewFile();
		SQLiteDatabase db = DBHelper.getInstance(main).getmDb(main);
		// Only the row with Sid 300101 is marked, so a count of 1 means it was kept and 0 means
		// the rows were fetched again.
		db.execSQL("update cp_sentence_db set Chinese = 'MARK' where Sid = ?", new Object[] { "300101" });
		db.execSQL("update lesson_cp_db set Version = ? where Cpid = ?", new Object[] { version, "1002" });
		// A new map is opened from the study tab, so the checkpoint is opened with the version
		// just written to lesson_cp_db.
		LessonActivity lesson = openLesson(main, "Hello");
		click(cell(lesson, "Sentences"), R.id.lesson_item_rel);
		started(lesson, StudySentenceActivity.class);
	}

	/** A zip holding a placeholder under each name. */
	private static byte[] zip(String... names) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Closing the stream writes the end of the archive; toByteArray is called only after the
		// try block, so the bytes form a complete zip.
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			for (String name : names) {
				zip.putNextEntry(new ZipEntry(name));
				// Each entry gets the same four bytes; only the entry names matter here.
				zip.write(new byte[] { 'R', 'I', 'F', 'F' });
				zip.closeEntry();
			}
		}
		return bytes.toByteArray();
	}

	private static String uid() {
		return MyApplication.getInstance().getUid();
	}

	private static File lessonFolder() {
		// The folder of lesson 101 under course 17; each checkpoint gets a subfolder named by its
		// Cpid, as 1001 and 1002.
		return new File(Environment.getExternalStorageDirectory(), "teldaZa/life/17/100/101");
	}

	private static int count(String sql, String... args) {
		// The app's own DBHelper instance is used, so the counts see the rows the app writes.
		SQLiteDatabase db = DBHelper.getInstance(MyApplication.getInstance()).getmDb(MyApplication.getInstance());
		try (Cursor cursor = db.rawQuery(sql, args)) {
			// A count(*) query always yields one row, so moveToFirst() finds it and column 0 is
			// the count.
			cursor.moveToFirst();
			return cursor.getInt(0);
		}
	}

	/** The list row (item view) holding a TextView with this text, or null. */
	private static View row(ListView list, String text) {
		// Only children the ListView has laid out are searched; a row scrolled out of the tall
		// screen yields null.
		layOut(list);
		for (int i = 0; i < list.getChildCount(); i++) {
			if (hasText(list.getChildAt(i), text)) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	/** The cell of the lesson map whose title is name, or null. */
	private static View cell(LessonActivity lesson, String name) {
		ListView grid = lesson.findViewById(R.id.lesson_gv);
		layOut(grid);
		for (int i = 0; i < grid.getChildCount(); i++) {
			// Each child of the lesson map is a row of cells, so the cells are searched one level
			// down.
			ViewGroup line = (ViewGroup) grid.getChildAt(i);
			for (int j = 0; j < line.getChildCount(); j++) {
				if (hasText(line.getChildAt(j), name)) {
					return line.getChildAt(j);
				}
			}
		}
		return null;
	}

	private static int left(View view) {
		int[] location = new int[2];
		// Only the x coordinate on screen is kept, which lets cells in different rows be compared.
		view.getLocationOnScreen(location);
		return location[0];
	}

	private static void click(View container, int id) {
		View view = container.findViewById(id);
		assertNotNull(view);
		// performClick() returns true only when a click listener ran, so a view without a listener
		// fails here.
		assertTrue(view.performClick());
		// Idling runs the work posted by the click, so a started activity is queued before the
		// caller looks.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
