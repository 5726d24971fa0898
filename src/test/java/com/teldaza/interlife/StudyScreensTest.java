package com.teldaza.interlife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.teldaza.interlife.activity.BuyVipActivity;
import com.teldaza.interlife.activity.LessonActivity;
import com.teldaza.interlife.activity.MainActivity;
import com.teldaza.interlife.activity.MyApplication;
import com.teldaza.interlife.activity.StudyPassageActivity;
import com.teldaza.interlife.activity.StudySentenceActivity;
import com.teldaza.interlife.activity.StudyTestActivity;
import com.teldaza.interlife.activity.StudyTestResultActivity;
import com.teldaza.interlife.activity.StudyTextActivity;
import com.teldaza.interlife.activity.StudyWordActivity;
import com.teldaza.interlife.activity.StudyknowledgeActivity;
import com.teldaza.interlife.adapter.GJQJXZDAAdapter;
import com.teldaza.interlife.adapter.ItemLYXZTPAdapter;
import com.teldaza.interlife.adapter.LYXZDAAdapter;
import com.teldaza.interlife.adapter.LessonAdapter;
import com.teldaza.interlife.adapter.MainFragmentAdapter;
import com.teldaza.interlife.adapter.StudyTextAdapter;
import com.teldaza.interlife.adapter.StudyWordQuestionAnswerAdapter;
import com.teldaza.interlife.adapter.XZZQDAAdapter;
import com.teldaza.interlife.bean.Exercise;
import com.teldaza.interlife.bean.LessonBaseBean;
import com.teldaza.interlife.bean.LessonCheckPoint;
import com.teldaza.interlife.bean.LessonDbBean;
import com.teldaza.interlife.db.DBHelper;
import com.teldaza.interlife.db.LessonDataDbHelper;
import com.teldaza.interlife.db.LessonDbHelper;
import com.teldaza.interlife.fragment.DefaultFragment;
import com.teldaza.interlife.fragment.GJKWXZDAFragment;
import com.teldaza.interlife.fragment.GJQJXZDAFragment;
import com.teldaza.interlife.fragment.JZPDDCFragment;
import com.teldaza.interlife.fragment.LCCJFragment;
import com.teldaza.interlife.fragment.LXTFragment;
import com.teldaza.interlife.fragment.LYPDDCFragment;
import com.teldaza.interlife.fragment.LYXZDAFragment;
import com.teldaza.interlife.fragment.LYXZTPFragment;
import com.teldaza.interlife.fragment.LYXZZQDAFragment;
import com.teldaza.interlife.fragment.XCTKFragment;
import com.teldaza.interlife.fragment.XZZQDAFragment;
import com.teldaza.interlife.utils.ThreadPoolUtil;
import com.teldaza.interlife.widget.BlockPinyinView;
import com.teldaza.interlife.widget.NoScrollGridView;
import com.teldaza.interlife.widget.PinyinView;
import com.teldaza.interlife.widget.throughgridview.widget.AsymmetricGridView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

/** The study screens of lesson 101, reached from the lesson map as a user would. */
public class StudyScreensTest extends AppTestBase {

	/** Every media source the app's players opened, in order. */
	private final List<DataSource> played = new ArrayList<>();

	@Before
	public void hostMedia() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			played.add(source);
			return new ShadowMediaPlayer.MediaInfo(250, 0);
		});
	}

	/**
	 * Word cards (picture, sound, example on the back), a quiz after each group with check and
	 * continue, the checkpoint recorded at the last check, continue opens the sentences.
	 */
	@Test
	public void wordsShowCardsQuizEachGroupRecordTheCheckpointAndContinue() {
		LessonActivity lesson = openLesson101();
		StudyWordActivity words = openCheckpoint(lesson, 0, StudyWordActivity.class);
		ViewPager pager = words.findViewById(R.id.study_pager);
		Button button = bottomButton(words);
		waitUntil("words listed", () -> pager.getAdapter().getCount() == 8); // two groups of three, a quiz after each
		String folder = checkpointFolder("1001");

		// a card: the word, its picture and its sound (played on arrival, the horn stops and plays it)
		View card = page(pager, 0);
		assertEquals("你好", text(card, R.id.word_hz_tv));
		assertEquals("nǐ hǎo", text(card, R.id.word_py_tv));
		assertEquals("interj. hello", text(card, R.id.word_fy_tv));
		assertTrue(new File(folder + "w100101.png").exists());
		DataSource wordSound = DataSource.toDataSource(folder + "w100101.wav");
		assertEquals(List.of(wordSound), played);
		card.findViewById(R.id.word_holn_img).performClick();
		card.findViewById(R.id.word_holn_img).performClick();
		assertEquals(List.of(wordSound, wordSound), played);
		// turned over: the example sentence and its sound
		card.findViewById(R.id.study_search_sentence).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(View.VISIBLE, card.findViewById(R.id.sentence_rel).getVisibility());
		assertEquals("你 好 ， 王 明 ！^nǐ hǎo , Wáng Míng !", text(card, R.id.sentence_tv));
		assertEquals(DataSource.toDataSource(folder + "s200101.wav"), played.get(played.size() - 1));

		// the quiz after the first group: check is offered once an answer is picked
		for (int i = 0; i < 3; i++) {
			button.performClick();
			idle();
		}
		assertEquals(3, pager.getCurrentItem());
		assertFalse(button.isEnabled());
		assertEquals(words.getString(R.string.check_str), button.getText().toString());
		answer(pager, true);
		assertTrue(button.isEnabled());
		button.performClick();
		idle();
		assertEquals(sound(R.raw.right), played.get(played.size() - 1));
		assertEquals(words.getString(R.string.continue_str), button.getText().toString());
		assertEquals(0, cpStatus("1001"));

		// the quiz after the second group, answered wrong, finishes the checkpoint
		for (int i = 0; i < 4; i++) {
			button.performClick();
			idle();
		}
		assertEquals(7, pager.getCurrentItem());
		answer(pager, false);
		button.performClick();
		idle();
		assertEquals(sound(R.raw.wrong), played.get(played.size() - 1));
		waitUntil("checkpoint 1001 recorded, 1002 opened", () -> cpStatus("1001") == 2 && cpStatus("1002") == 1);

		button.performClick();
		next(words, StudySentenceActivity.class);
	}

	/**
	 * Sentence cards with sound, a sentence to build after each group (paging held until checked),
	 * recorded at the last, continue opens the dialogue.
	 */
	@Test
	public void sentencesShowCardsQuizEachGroupRecordTheCheckpointAndContinue() {
		LessonActivity lesson = openLesson101();
		StudySentenceActivity sentences = openCheckpoint(lesson, 1, StudySentenceActivity.class);
		ViewPager pager = sentences.findViewById(R.id.study_pager);
		Button button = bottomButton(sentences);
		waitUntil("sentences listed", () -> pager.getAdapter().getCount() == 6);
		String folder = checkpointFolder("1002");

		View card = page(pager, 0);
		assertEquals("我 是 学 生^wǒ shì xué sheng", text(card, R.id.sentence_tv));
		assertTrue(played.contains(DataSource.toDataSource(folder + "s300101.wav")));
		button.performClick();
		button.performClick();
		idle();
		assertEquals(2, pager.getCurrentItem());
		assertEquals(View.GONE, button.getVisibility());
		buildSentence(page(pager, 2), true);
		assertEquals(View.VISIBLE, button.getVisibility());
		assertEquals(sound(R.raw.right), played.get(played.size() - 1));

		for (int i = 0; i < 3; i++) {
			button.performClick();
			idle();
		}
		assertEquals(5, pager.getCurrentItem());
		buildSentence(page(pager, 5), false);
		assertEquals(sound(R.raw.wrong), played.get(played.size() - 1));
		waitUntil("checkpoint 1002 recorded", () -> cpStatus("1002") == 2 && cpStatus("1003") == 1);

		button.performClick();
		next(sentences, StudyTextActivity.class);
	}

	/**
	 * The dialogue's lines (speaker, remark), their sounds in turn and on a tap, the translation
	 * toggle, the flip to the video; recorded on opening; continue opens the passage.
	 */
	@Test
	public void dialogueShowsLinesTranslationLineSoundsAndVideoAndContinues() {
		LessonActivity lesson = openLesson101();
		StudyTextActivity dialogue = openCheckpoint(lesson, 2, StudyTextActivity.class);
		ListView lines = dialogue.findViewById(R.id.answer_lv);
		waitUntil("lines listed", () -> lines.getAdapter().getCount() == 5);
		String folder = checkpointFolder("1003");
		StudyTextAdapter adapter = (StudyTextAdapter) lines.getAdapter();
		assertEquals("王明", adapter.getItem(0).getName());
		assertEquals("你 好 ！^nǐ hǎo !", adapter.getItem(0).getPyName());
		assertTrue(adapter.getItem(4).isRemark());
		waitUntil("checkpoint 1003 recorded on opening", () -> cpStatus("1003") == 2 && cpStatus("1004") == 1);

		// the lines play one after another by themselves; tapping a line plays that line
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
		List<DataSource> lineSounds = new ArrayList<>();
		for (int i = 1; i <= 5; i++) {
			lineSounds.add(DataSource.toDataSource(folder + "t400101_" + i + ".wav"));
		}
		assertEquals(lineSounds, played);
		lines.performItemClick(adapter.getView(2, null, lines), 2, 2);
		idle();
		assertEquals(DataSource.toDataSource(folder + "t400101_3.wav"), played.get(played.size() - 1));

		// translation toggle
		assertEquals(View.GONE, adapter.getView(1, null, lines).findViewById(R.id.item_fy).getVisibility());
		click(dialogue, R.id.answer_btn);
		View line = adapter.getView(1, null, lines);
		assertEquals(View.VISIBLE, line.findViewById(R.id.item_fy).getVisibility());
		assertEquals("Hello! What's your name?", text(line, R.id.item_fy).trim());
		click(dialogue, R.id.answer_btn);
		assertEquals(View.GONE, adapter.getView(1, null, lines).findViewById(R.id.item_fy).getVisibility());

		// the card flips to the video, which plays, and back
		assertEquals(View.VISIBLE, dialogue.findViewById(R.id.addbtn).getVisibility());
		click(dialogue, R.id.addbtn);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(View.VISIBLE, dialogue.findViewById(R.id.video_fl).getVisibility());
		assertEquals(View.GONE, dialogue.findViewById(R.id.answer_lin).getVisibility());
		assertEquals(DataSource.toDataSource(backend().baseUrl() + "/files/media/v400101.mp4"), played.get(played.size() - 1));
		click(dialogue, R.id.addbtn);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(View.VISIBLE, dialogue.findViewById(R.id.answer_lin).getVisibility());

		click(dialogue, R.id.continue_btn);
		next(dialogue, StudyPassageActivity.class);
	}

	/**
	 * The passage with pinyin, its sound with the seek bar, the translation toggle; recorded on
	 * opening; continue opens the knowledge points.
	 */
	@Test
	public void passageShowsTextTranslationAndPlaysItsSoundAndContinues() {
		LessonActivity lesson = openLesson101();
		StudyPassageActivity passage = openCheckpoint(lesson, 3, StudyPassageActivity.class);
		waitUntil("passage shown", () -> text(passage, R.id.text_content_tv).contains("我 叫 王 明"));
		assertEquals("     我 叫 王 明 ， 我 是 学 生 。 我 很 高 兴 认 识 你 。^     wǒ jiào Wáng Míng , wǒ shì xué sheng . wǒ hěn gāo xìng rèn shi nǐ .",
				text(passage, R.id.text_content_tv));
		assertEquals("My name is Wang Ming and I am a student. I am glad to meet you.", text(passage, R.id.text_tran_tv));
		assertEquals(View.INVISIBLE, passage.findViewById(R.id.addbtn).getVisibility()); // no video
		waitUntil("checkpoint 1004 recorded on opening", () -> cpStatus("1004") == 2 && cpStatus("1005") == 1);

		// the passage's sound plays by itself; the player button pauses and plays it again
		DataSource sound = DataSource.toDataSource(checkpointFolder("1004") + "t400102.wav");
		assertEquals(sound, played.get(played.size() - 1));
		SeekBar seekBar = passage.findViewById(R.id.seekbar_media);
		assertTrue(seekBar.isEnabled());
		assertEquals(250, seekBar.getMax()); // the sound's length, from the player service
		click(passage, R.id.player_btn);
		assertFalse(passage.findViewById(R.id.seekbar_media).isEnabled());
		played.clear();
		click(passage, R.id.player_btn);
		assertEquals(List.of(sound), played);

		// translation toggle
		assertEquals(View.GONE, passage.findViewById(R.id.text_tran_tv).getVisibility());
		click(passage, R.id.answer_btn);
		assertEquals(View.VISIBLE, passage.findViewById(R.id.text_tran_tv).getVisibility());
		click(passage, R.id.answer_btn);
		assertEquals(View.GONE, passage.findViewById(R.id.text_tran_tv).getVisibility());

		click(passage, R.id.continue_btn);
		next(passage, StudyknowledgeActivity.class);
	}

	/** The knowledge points page by page, recorded on reaching the last, continue opens the test. */
	@Test
	public void knowledgeShowsItsPointsRecordsTheCheckpointAtTheLastAndContinues() {
		LessonActivity lesson = openLesson101();
		StudyknowledgeActivity knowledge = openCheckpoint(lesson, 4, StudyknowledgeActivity.class);
		ViewPager pager = knowledge.findViewById(R.id.study_pager);
		Button button = bottomButton(knowledge);
		waitUntil("points listed", () -> pager.getAdapter().getCount() == 2);
		assertEquals("1.The verb 叫", text(page(pager, 0), R.id.kd_title_tv));
		assertEquals("叫 is used to say what someone is called.", text(page(pager, 0), R.id.kd_descptionf_tv));
		assertEquals(2, ((ViewGroup) page(pager, 0).findViewById(R.id.kd_quote_lin)).getChildCount());
		assertEquals(0, cpStatus("1005"));

		button.performClick();
		idle();
		assertEquals("2.The question word 什么", text(page(pager, 1), R.id.kd_title_tv));
		waitUntil("checkpoint 1005 recorded at the last point", () -> cpStatus("1005") == 2 && cpStatus("1006") == 1);

		button.performClick();
		next(knowledge, StudyTestActivity.class);
	}

	/**
	 * Each exercise type on its fragment (an unknown type on DefaultFragment), right and wrong
	 * answers with their sounds, stars counted.
	 */
	@Test
	public void testShowsEachTypesFragmentTakesRightAndWrongAnswersAndCountsStars() {
		LessonActivity lesson = openLesson101();
		StudyTestActivity test = openCheckpoint(lesson, 5, StudyTestActivity.class);
		Class<?>[] expected = { LYXZZQDAFragment.class, LYXZDAFragment.class, XCTKFragment.class, LCCJFragment.class,
				LCCJFragment.class, LXTFragment.class, LYPDDCFragment.class, JZPDDCFragment.class, GJQJXZDAFragment.class,
				XZZQDAFragment.class, GJKWXZDAFragment.class, LYXZTPFragment.class, DefaultFragment.class };

		// every exercise answered right: the right sound each time, the stars add up
		List<DataSource> sounds = new ArrayList<>();
		List<Class<?>> shown = new ArrayList<>();
		Intent result = takeTest(test, Set.of(), sounds, shown);
		assertEquals(List.of(expected), shown);
		assertEquals(Collections.nCopies(12, sound(R.raw.right)), sounds);
		assertEquals(20, result.getIntExtra("currentStar", -1));
		assertEquals(20, result.getIntExtra("allStar", -1));

		// taken again from the lesson map, every exercise answered wrong
		test = openCheckpoint(lesson, 5, StudyTestActivity.class);
		sounds.clear();
		result = takeTest(test, allPages(), sounds, new ArrayList<>());
		assertEquals(Collections.nCopies(12, sound(R.raw.wrong)), sounds);
		assertEquals(0, result.getIntExtra("currentStar", -1));
		assertEquals(20, result.getIntExtra("allStar", -1));
	}

	/**
	 * Below 80 % nothing is recorded; at 80 % the checkpoint passes and the next lesson opens
	 * with lStatus 3 for a user who is not VIP.
	 */
	@Test
	public void passMarkIs80PercentAndPassingUnlocksTheNextLessonAsNeedingVipForAUserWhoIsNot() {
		LessonActivity lesson = openLesson101();
		// 15 of 20 stars (one-star exercises on pages 1, 3, 4, 6 and 7 answered wrong): refused
		Intent result = takeTest(openCheckpoint(lesson, 5, StudyTestActivity.class), Set.of(1, 3, 4, 6, 7),
				new ArrayList<>(), new ArrayList<>());
		assertEquals(15, result.getIntExtra("currentStar", -1));
		drainThreadPool();
		assertEquals(0, cpStatus("1006"));
		assertEquals(0, lStatus("102"));

		// 16 of 20 stars: passes, and the next lesson opens as needing VIP (3)
		result = takeTest(openCheckpoint(lesson, 5, StudyTestActivity.class), Set.of(1, 3, 4, 6),
				new ArrayList<>(), new ArrayList<>());
		assertEquals(16, result.getIntExtra("currentStar", -1));
		waitUntil("checkpoint passed and next lesson unlocked", () -> cpStatus("1006") == 2 && lStatus("102") == 3);
	}

	/**
	 * For a VIP: the next lesson opens with lStatus 1 and the result's next opens its
	 * map.
	 */
	@Test
	public void passingAsVipUnlocksTheNextLessonOpenAndTheResultOpensIt() {
		MainActivity main = guestOnMain();
		// VIP bought on the VIP screen of the study tab, paid at the payment provider
		click(main, R.id.topbar_right_btn);
		buyVip(next(main, BuyVipActivity.class));
		LessonActivity lesson = openLesson101(main);
		StudyTestActivity test = openCheckpoint(lesson, 5, StudyTestActivity.class);
		Intent ended = takeTest(test, Set.of(), new ArrayList<>(), new ArrayList<>());
		waitUntil("checkpoint passed and next lesson unlocked", () -> cpStatus("1006") == 2 && lStatus("102") == 1);

		StudyTestResultActivity result = launch(StudyTestResultActivity.class, ended);
		click(result, R.id.next_btn);
		LessonActivity nextLesson = next(result, LessonActivity.class);
		assertEquals("Thank you", text(nextLesson, R.id.topbar_center_txt));
	}

	/**
	 * The result shows the stars and the pass; next sends a user who is not VIP to BuyVipActivity
	 * with broadcast flag 3; retake opens the test again.
	 */
	@Test
	public void resultShowsStarsRetakesAndSendsAUserWhoIsNotVipToBuyVipForTheNextLesson() {
		LessonActivity lesson = openLesson101();
		StudyTestActivity test = openCheckpoint(lesson, 5, StudyTestActivity.class);
		Intent ended = takeTest(test, Set.of(3), new ArrayList<>(), new ArrayList<>());
		waitUntil("next lesson unlocked as needing VIP", () -> lStatus("102") == 3);
		StudyTestResultActivity result = launch(StudyTestResultActivity.class, ended);
		assertEquals("19/20", text(result, R.id.answer_str1));
		assertEquals(result.getString(R.string.test_success), text(result, R.id.answer_title));
		assertEquals(R.drawable.result_trophy,
				shadowOf(((ImageView) result.findViewById(R.id.answer_center_img)).getDrawable()).getCreatedFromResId());

		List<Integer> flags = new ArrayList<>();
		LocalBroadcastManager.getInstance(result).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				flags.add(intent.getIntExtra("flag", -1));
			}
		}, new IntentFilter("com.hs.life.lesson.cpoint.progress"));
		click(result, R.id.next_btn);
		next(result, BuyVipActivity.class);
		assertTrue(flags.contains(3));

		// retake: the same lesson's test again
		click(result, R.id.continue_btn);
		StudyTestActivity again = next(result, StudyTestActivity.class);
		assertTrue(result.isFinishing());
		assertEquals("101", ((LessonBaseBean) again.getIntent().getSerializableExtra("lesson")).getLid());
		ViewPager pager = again.findViewById(R.id.study_pager);
		waitUntil("exercises listed again", () -> pager.getAdapter().getCount() == 13);
	}

	/**
	 * Passing the last lesson that has a later unit, all later units without lessons (as when
	 * the server no longer lists them), finishes the course: no next button.
	 */
	@Test
	public void passingTheLastLessonBeforeOnlyEmptyUnitsFinishesTheCourse() {
		MainActivity main = guestOnMain();
		LessonActivity lesson = openLesson101(main);
		SQLiteDatabase db = DBHelper.getInstance(main).getmDb(main);
		db.execSQL("delete from lesson_db where Lid in ('102', '201', '202')");
		Intent ended = takeTest(openCheckpoint(lesson, 5, StudyTestActivity.class), Set.of(), new ArrayList<>(), new ArrayList<>());
		ListView list = main.findViewById(R.id.main_lv);
		MainFragmentAdapter lessons = (MainFragmentAdapter) unwrap(list.getAdapter());
		waitUntil("the study tab reloaded with unit 2 empty",
				() -> lessons.getCountForSection(0) == 1 && lessons.getCountForSection(1) == 0);

		StudyTestResultActivity result = launch(StudyTestResultActivity.class, ended);
		assertEquals(result.getString(R.string.course_finish_str), text(result, R.id.answer_title));
		assertEquals(View.GONE, result.findViewById(R.id.next_btn).getVisibility());
	}

	/**
	 * A pinyin view given new text lays it out as a new view would: a longer line after a short
	 * one is not wrapped to the short one's width, and plain text after pinyin text is not held
	 * to the pinyin layout's size.
	 */
	@Test
	public void pinyinViewsGivenNewTextMeasureItAfresh() {
		Context context = RuntimeEnvironment.getApplication();
		String[][] texts = { { "你^nǐ", "你 好 我 是 王 明^nǐ hǎo wǒ shì Wáng Míng" }, { "你好^nǐ hǎo", "你好，我是王明。" } };
		for (int i = 0; i < 2; i++) {
			TextView reused = i == 0 ? new PinyinView(context) : new BlockPinyinView(context);
			TextView fresh = i == 0 ? new PinyinView(context) : new BlockPinyinView(context);
			measureTwice(reused, texts[i][0]);
			measureTwice(reused, texts[i][1]);
			measureTwice(fresh, texts[i][1]);
			assertEquals(fresh.getMeasuredWidth(), reused.getMeasuredWidth());
			assertEquals(fresh.getMeasuredHeight(), reused.getMeasuredHeight());
		}
	}

	// ------------------------------------------------------------------------------ helpers

	/** Sets the text and measures as a wrap-content row would, again after the view fixes its size. */
	private static void measureTwice(TextView view, String text) {
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		view.setText(text);
		for (int i = 0; i < 2; i++) {
			view.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		}
	}

	/** Every page of the lesson's test (13). */
	private static Set<Integer> allPages() {
		Set<Integer> pages = new HashSet<>();
		for (int i = 0; i < 13; i++) {
			pages.add(i);
		}
		return pages;
	}

	private static Fragment fragment(ViewPager pager, int position) {
		return (Fragment) pager.getAdapter().instantiateItem(pager, position);
	}

	/**
	 * Takes the test from its first page: answers each exercise (wrongly on the pages given),
	 * checks it, notes the page's fragment and the sound the check played (if any), checks the star
	 * counter and goes on; returns the intent of the result screen it starts (taken from the queue).
	 */
	private Intent takeTest(StudyTestActivity test, Set<Integer> wrongPages, List<DataSource> sounds, List<Class<?>> shown) {
		ViewPager pager = test.findViewById(R.id.study_pager);
		waitUntil("exercises listed", () -> pager.getAdapter().getCount() == 13);
		MyApplication app = MyApplication.getInstance();
		List<Exercise> key = new LessonDataDbHelper(app).queryExerciseByCpid(app.getLanguage(), "1006");
		Button check = test.findViewById(R.id.check_btn);
		Button next = test.findViewById(R.id.continue_btn);
		int stars = 0;
		for (int page = 0; page < 13; page++) {
			assertEquals(page, pager.getCurrentItem());
			Exercise exercise = key.get(page);
			boolean right = !wrongPages.contains(page);
			shown.add(fragment(pager, page).getClass());
			answer(fragment(pager, page), exercise, right);
			played.clear();
			if (test.findViewById(R.id.lin_bottom).getVisibility() == View.VISIBLE) {
				assertTrue("check enabled on page " + page, check.isEnabled());
				check.performClick();
			} else {
				assertTrue("check enabled on page " + page, next.isEnabled());
				next.performClick();
			}
			idle();
			if (!played.isEmpty()) {
				sounds.add(played.get(0));
			}
			if (right) {
				stars += exercise.getSubExercises() != null ? exercise.getSubExercises().size() : "ydlj".equals(exercise.getType()) ? 0 : 1;
			}
			assertEquals("stars after page " + page, String.valueOf(stars), text(test, R.id.current_star_tv));
			next.performClick();
			idle();
		}
		Intent result = shadowOf(test).getNextStartedActivity();
		assertEquals(StudyTestResultActivity.class.getName(), result.getComponent().getClassName());
		return result;
	}

	/** Gives the exercise's right (or a wrong) answer on its page, as a user would. */
	private void answer(Fragment page, Exercise exercise, boolean right) {
		View view = page.getView();
		if (page instanceof LYXZZQDAFragment || page instanceof LYXZTPFragment) {
			for (NoScrollGridView grid : descendants(view.findViewById(R.id.question_lin), NoScrollGridView.class)) {
				ItemLYXZTPAdapter options = (ItemLYXZTPAdapter) grid.getAdapter();
				pick(grid, right ? options.getOkItem() : (options.getOkItem() + 1) % options.getCount());
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			}
		} else if (page instanceof LYXZDAFragment) {
			AdapterView<?> grid = view.findViewById(R.id.answer_gv);
			LYXZDAAdapter options = (LYXZDAAdapter) grid.getAdapter();
			pick(grid, right ? options.getOkItem() : (options.getOkItem() + 1) % options.getCount());
		} else if (page instanceof XCTKFragment || page instanceof LXTFragment) {
			ViewGroup rows = view.findViewById(R.id.question_lin);
			ViewGroup options = (ViewGroup) ((ViewGroup) view.findViewById(R.id.second_container)).getChildAt(0);
			for (int i = 0; i < rows.getChildCount(); i++) {
				StringBuilder row = new StringBuilder();
				for (PinyinView word : descendants(rows.getChildAt(i), PinyinView.class)) {
					row.append(hanzi(word.getText().toString()));
				}
				int answer = -1;
				for (Exercise sub : exercise.getSubExercises()) {
					if (hanzi(sub.getSubject()).replaceAll("\\s|（）", "").equals(row.toString())) {
						answer = Integer.parseInt(sub.getAnswer());
					}
				}
				assertTrue("row " + row, answer >= 0);
				options.getChildAt(right ? answer : (answer + 1) % options.getChildCount()).performClick();
			}
		} else if (page instanceof GJKWXZDAFragment) {
			ViewGroup options = (ViewGroup) ((ViewGroup) view.findViewById(R.id.second_container)).getChildAt(0);
			for (Exercise sub : exercise.getSubExercises()) {
				int answer = Integer.parseInt(sub.getAnswer());
				options.getChildAt(right ? answer : (answer + 1) % options.getChildCount()).performClick();
			}
		} else if (page instanceof LCCJFragment) {
			ViewGroup choices = view.findViewById(R.id.choosable_items);
			List<View> order = new ArrayList<>();
			String rest = exercise.getAnswer();
			while (!rest.isEmpty()) {
				for (int i = 0; i < choices.getChildCount(); i++) {
					View choice = choices.getChildAt(i);
					String word = hanzi(((TextView) choice).getText().toString());
					if (!order.contains(choice) && rest.startsWith(word)) {
						order.add(choice);
						rest = rest.substring(word.length());
						break;
					}
				}
			}
			if (!right) {
				Collections.reverse(order);
			}
			for (View choice : order) {
				choice.performClick();
			}
		} else if (page instanceof JZPDDCFragment || page instanceof LYPDDCFragment) {
			boolean isTrue = "0".equals(exercise.getAnswer());
			view.findViewById(isTrue == right ? R.id.answer_ok_btn : R.id.answer_wrong_btn).performClick();
		} else if (page instanceof GJQJXZDAFragment || page instanceof XZZQDAFragment) {
			ListView list = view.findViewById(R.id.answer_lv);
			ListAdapter options = unwrap(list.getAdapter());
			int ok = options instanceof XZZQDAAdapter ? ((XZZQDAAdapter) options).getOkItem() : ((GJQJXZDAAdapter) options).getOkItem();
			int choice = right ? ok : (ok + 1) % options.getCount();
			list.performItemClick(options.getView(choice, null, list), choice + 1, choice); // the list has a header
		} else if (page instanceof DefaultFragment) {
			view.performClick();
		} else {
			throw new AssertionError("no way to answer " + page);
		}
		idle();
	}

	private static void pick(AdapterView<?> grid, int position) {
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
	}

	private static <T extends View> List<T> descendants(View root, Class<T> type) {
		List<T> found = new ArrayList<>();
		if (type.isInstance(root)) {
			found.add(type.cast(root));
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				found.addAll(descendants(((ViewGroup) root).getChildAt(i), type));
			}
		}
		return found;
	}

	/** Picks the words of the quiz sentence in order (or reversed) and checks. */
	private void buildSentence(View quiz, boolean right) {
		ViewGroup choices = quiz.findViewById(R.id.choosable_items);
		List<String> shown = new ArrayList<>();
		for (int i = 0; i < choices.getChildCount(); i++) {
			shown.add(hanzi(text(choices.getChildAt(i), R.id.answer_content)));
		}
		List<String> order = null;
		for (String sentence : new String[] { "我|是|学生", "你|好|吗", "我|叫|王明", "你|叫|什么|名字" }) {
			List<String> words = new ArrayList<>(List.of(sentence.split("\\|")));
			if (new HashSet<>(words).equals(new HashSet<>(shown))) {
				order = words;
			}
		}
		assertNotNull("quiz words " + shown, order);
		if (!right) {
			Collections.reverse(order);
		}
		for (String word : order) {
			choices.getChildAt(shown.indexOf(word)).performClick();
		}
		assertEquals(String.join("", order), text(quiz, R.id.chose_tv));
		quiz.findViewById(R.id.continue_btn).performClick();
		idle();
	}

	private void answer(ViewPager pager, boolean right) {
		AdapterView<?> grid = page(pager, pager.getCurrentItem()).findViewById(R.id.answer_gv);
		StudyWordQuestionAnswerAdapter options = (StudyWordQuestionAnswerAdapter) grid.getAdapter();
		int pick = right ? options.getOkItem() : (options.getOkItem() + 1) % options.getCount();
		grid.performItemClick(options.getView(pick, null, grid), pick, pick);
		idle();
	}

	private static View page(ViewPager pager, int position) {
		Object item = pager.getAdapter().instantiateItem(pager, position);
		return ((Fragment) item).getView();
	}

	/**
	 * Where the program keeps a checkpoint's media: <external
	 * storage>/teldaZa/life/<Cid>/<ParentID>/<Lid>/<Cpid>/.
	 */
	private static String checkpointFolder(String cpid) {
		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/teldaZa/life/17/100/101/" + cpid + "/";
	}

	private static String hanzi(String pinyinText) {
		return pinyinText.split("\\^")[0];
	}

	/** The activity's own bottom button (fragments in the pager may hold views with the same id). */
	private static Button bottomButton(Activity activity) {
		ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		return (Button) root.getChildAt(root.getChildCount() - 1);
	}

	private static DataSource sound(int raw) {
		return DataSource.toDataSource("android.resource://" + RuntimeEnvironment.getApplication().getPackageName() + "/" + raw);
	}

	/** A lesson's lStatus as the lesson list reads it (0 without a record). */
	private static int lStatus(String lid) {
		MyApplication app = MyApplication.getInstance();
		for (LessonDbBean unit : new LessonDbHelper(app).queryAllLesson(app.getLanguage(), "17", app.getUid())) {
			for (LessonBaseBean lesson : unit.getSubs()) {
				if (lesson.getLid().equals(lid)) {
					return lesson.getlStatus();
				}
			}
		}
		return -9;
	}

	/**
	 * Waits until the app's thread pool has run everything handed to it so far: once one task of
	 * ours runs on each of its three threads, every earlier task has finished.
	 */
	private static void drainThreadPool() {
		CountDownLatch started = new CountDownLatch(3);
		CountDownLatch release = new CountDownLatch(1);
		for (int i = 0; i < 3; i++) {
			ThreadPoolUtil.getInstance().execute(() -> {
				started.countDown();
				try {
					release.await();
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			});
		}
		waitUntil("the thread pool drained", () -> started.getCount() == 0);
		release.countDown();
	}

	private static int cpStatus(String cpid) {
		MyApplication app = MyApplication.getInstance();
		for (LessonCheckPoint cp : new LessonDbHelper(app).queryAllLessonCheckPoints(app.getLanguage(), "101", app.getUid())) {
			if (cp.getCpid().equals(cpid)) {
				return cp.getCpStatus();
			}
		}
		return -9;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Guest login, the study tab's lesson list, then lesson 101's checkpoint map. */
	private LessonActivity openLesson101() {
		return openLesson101(guestOnMain());
	}

	private LessonActivity openLesson101(MainActivity main) {
		ListView list = main.findViewById(R.id.main_lv);
		waitUntil("lessons listed", () -> list.getAdapter() != null
				&& ((MainFragmentAdapter) unwrap(list.getAdapter())).getSectionCount() > 0
				&& ((MainFragmentAdapter) unwrap(list.getAdapter())).getCountForSection(0) > 0);
		MainFragmentAdapter lessons = (MainFragmentAdapter) unwrap(list.getAdapter());
		assertEquals("101", lessons.getItem(0, 0).getLid());
		lessons.getItemView(0, 0, null, list).findViewById(R.id.course_rel).performClick();
		LessonActivity lesson = next(main, LessonActivity.class);
		AsymmetricGridView grid = lesson.findViewById(R.id.lesson_gv);
		// six checkpoints in two rows of three
		waitUntil("checkpoints listed", () -> grid.getAdapter() != null && unwrap(grid.getAdapter()).getCount() == 2);
		return lesson;
	}

	/** Taps a checkpoint on the map and waits for its screen (content fetched, zip unpacked). */
	private static <T extends Activity> T openCheckpoint(LessonActivity lesson, int index, Class<T> screen) {
		AsymmetricGridView grid = lesson.findViewById(R.id.lesson_gv);
		LessonAdapter adapter = (LessonAdapter) unwrap(grid.getAdapter());
		adapter.getActualView(index, null, grid).findViewById(R.id.lesson_item_rel).performClick();
		return next(lesson, screen);
	}
}
