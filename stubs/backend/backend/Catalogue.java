/*
 * Stand-in for the app's backend (not the real service): the small sample catalogue it serves.
 * One course in a two-level course tree, two units, four lessons, checkpoints of every type (and a
 * second course of one unit and one lesson without checkpoints, to switch to), the
 * content rows of each checkpoint with a translation in every app language, and one data.zip per
 * checkpoint holding placeholder images (PNG) and sounds (WAV) made here in code.
 */
package backend;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class Catalogue {

    /** Stands for the request's language; render() puts the language the app sent in its place. */
    static final Object LANG = new Object();

    /** One text in the four app languages. */
    record T(String en, String ja, String ko, String zh) {
        String in(String lang) {
            switch (lang) {
                case "ja": return ja;
                case "ko": return ko;
                case "zh-hans": case "zh": return zh;
                default: return en;
            }
        }
    }

    static T t(String en, String ja, String ko, String zh) {
        return new T(en, ja, ko, zh);
    }

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            map.put((String) kv[i], kv[i + 1]);
        }
        return map;
    }

    /** A Translation object in the request's language. */
    static Map<String, Object> tr(Object... kv) {
        Map<String, Object> map = m("Language", LANG);
        map.putAll(m(kv));
        return map;
    }

    /** Copies a content tree, putting the request language in place of LANG and of each T. */
    static Object render(Object o, String lang) {
        if (o == LANG) {
            return lang;
        }
        if (o instanceof T text) {
            return text.in(lang);
        }
        if (o instanceof Map<?, ?> map) {
            Map<String, Object> out = new LinkedHashMap<>();
            map.forEach((k, v) -> out.put((String) k, render(v, lang)));
            return out;
        }
        if (o instanceof List<?> list) {
            List<Object> out = new ArrayList<>();
            list.forEach(v -> out.add(render(v, lang)));
            return out;
        }
        return o;
    }

    static final String VERSION = "1.0.0";

    final String base;
    final List<Map<String, Object>> courses = new ArrayList<>();
    final List<Map<String, Object>> lessons = new ArrayList<>();
    /** Checkpoints by Cpid, in catalogue order. */
    final Map<String, Map<String, Object>> checkpoints = new LinkedHashMap<>();
    /** Per checkpoint: a list of rows (word, sentence, knowledge, exercise) or one text row. */
    final Map<String, Object> content = new LinkedHashMap<>();
    /** Per checkpoint: the bytes of its data.zip. */
    final Map<String, byte[]> zips = new LinkedHashMap<>();

    Catalogue(String base) {
        this.base = base;
        courses();
        lessons();
        lesson101();
        lesson102();
        lesson201();
        lesson202();
        for (String cpid : checkpoints.keySet()) {
            zips.put(cpid, zip(mediaNames(content.get(cpid))));
        }
    }

    String media(String name) {
        return base + "/files/media/" + name;
    }

    // ----------------------------------------------------------------------------- courses, lessons

    private void courses() {
        courses.add(m("Cid", "7", "ParentID", "0", "Name", "汉语课程", "Picture", media("course-7.png"),
                "Weight", 1, "Status", 1, "Version", VERSION,
                "Translation", tr("Name", t("Chinese courses", "中国語コース", "중국어 과정", "汉语课程"))));
        courses.add(m("Cid", "17", "ParentID", "7", "Name", "日常汉语", "Picture", media("course-17.png"),
                "Weight", 1, "Status", 1, "Version", VERSION,
                "Translation", tr("Name", t("Everyday Chinese", "日常の中国語", "일상 중국어", "日常汉语"))));
        courses.add(m("Cid", "27", "ParentID", "7", "Name", "旅游汉语", "Picture", media("course-27.png"),
                "Weight", 2, "Status", 1, "Version", VERSION,
                "Translation", tr("Name", t("Travel Chinese", "旅行の中国語", "여행 중국어", "旅游汉语"))));
    }

    private void lessons() {
        lesson("100", "0", 2, 1, 1, "第一单元", "", t("Unit 1: Greetings", "第1単元：あいさつ", "1단원: 인사", "第一单元：问候"), t("", "", "", ""));
        lesson("101", "100", 1, 1, 1, "你好", "学会打招呼|学会说自己的名字",
                t("Hello", "こんにちは", "안녕하세요", "你好"),
                t("Greet someone|Say your name", "あいさつができる|名前が言える", "인사하기|이름 말하기", "学会打招呼|学会说自己的名字"));
        lesson("102", "100", 1, 2, 1, "谢谢", "学会道谢|学会告别",
                t("Thank you", "ありがとう", "감사합니다", "谢谢"),
                t("Say thank you|Say goodbye", "お礼が言える|別れのあいさつができる", "감사 인사하기|작별 인사하기", "学会道谢|学会告别"));
        lesson("200", "0", 2, 2, 1, "第二单元", "", t("Unit 2: Out and about", "第2単元：街で", "2단원: 외출", "第二单元：出门"), t("", "", "", ""));
        lesson("201", "200", 1, 1, 0, "多少钱", "学会问价钱",
                t("How much is it?", "いくらですか", "얼마예요?", "多少钱"),
                t("Ask for a price", "値段を聞ける", "가격 묻기", "学会问价钱"));
        lesson("202", "200", 1, 2, 0, "在哪儿", "学会问地方",
                t("Where is it?", "どこですか", "어디예요?", "在哪儿"),
                t("Ask where a place is", "場所を聞ける", "장소 묻기", "学会问地方"));
        // course 27: one unit, one free lesson with no checkpoints, so that there is a course to switch to
        lesson("27", "300", "0", 2, 1, 1, "第一单元", "", t("Unit 1: At the airport", "第1単元：空港で", "1단원: 공항에서", "第一单元：在机场"), t("", "", "", ""));
        lesson("27", "301", "300", 1, 1, 1, "登机", "学会办登机手续",
                t("Checking in", "チェックイン", "체크인", "登机"),
                t("Check in for a flight", "搭乗手続きができる", "탑승 수속하기", "学会办登机手续"));
    }

    private void lesson(String lid, String parent, int type, int weight, int free, String name, String obtain, T tName, T tObtain) {
        lesson("17", lid, parent, type, weight, free, name, obtain, tName, tObtain);
    }

    private void lesson(String cid, String lid, String parent, int type, int weight, int free, String name, String obtain, T tName, T tObtain) {
        lessons.add(m("Lid", lid, "Cid", cid, "Title", name, "Obtain", obtain, "Name", name,
                "Picture", media("lesson-" + lid + ".png"), "Version", VERSION, "ParentID", parent,
                "Weight", weight, "Status", 1, "Reward", 0, "Type", type, "Free", free,
                "Translation", tr("Name", tName, "Obtain", tObtain)));
    }

    static final T WORDS = t("New words", "新出単語", "새 단어", "生词");
    static final T SENTENCES = t("Sentences", "文", "문장", "句子");
    static final T DIALOGUE = t("Dialogue", "会話", "대화", "对话");
    static final T PASSAGE = t("Passage", "短文", "단문", "短文");
    static final T GRAMMAR = t("Grammar", "文法", "문법", "语法");
    static final T TEST = t("Test", "テスト", "테스트", "测试");

    private void checkpoint(String cpid, String lid, int index, int type, String name, T tName, Object rows) {
        checkpoints.put(cpid, m("Cpid", cpid, "Lid", lid, "Index", index, "Name", name, "Type", type,
                "Version", VERSION, "Status", 1, "Address", "cp/" + cpid, "CpStatus", 0, "UploadStatus", 0,
                "Translation", tr("Name", tName)));
        content.put(cpid, rows);
    }

    // ----------------------------------------------------------------------------- content rows

    static final T INTJ = t("interj.", "感動詞", "감탄사", "叹词");
    static final T PRON = t("pron.", "代名詞", "대명사", "代词");
    static final T VERB = t("v.", "動詞", "동사", "动词");
    static final T NOUN = t("n.", "名詞", "명사", "名词");
    static final T MEAS = t("m.", "量詞", "양사", "量词");

    /** A word with one example sentence; media are w<Wid>.wav/.png and s<Sid>.wav. */
    private static Map<String, Object> word(String wid, String gid, int weight, String chinese, String pinyin,
            String property, T tProperty, T meaning, String sid, String sChinese, String sPinyin, T sMeaning) {
        return m("Wid", wid, "Chinese", chinese, "Pinyin", pinyin, "Property", property,
                "Audio", "w" + wid + ".wav", "Picture", "w" + wid + ".png", "Weight", String.valueOf(weight), "Gid", gid,
                "Translation", tr("Chinese", meaning, "Property", tProperty),
                "Sentences", List.of(m("Sid", sid, "Chinese", sChinese, "Pinyin", sPinyin,
                        "Audio", "s" + sid + ".wav", "Picture", "", "Weight", "1",
                        "Translation", tr("Chinese", sMeaning))));
    }

    /** A sentence of a sentence checkpoint; tChinese/tPinyin hold the "|"-separated quiz pieces. */
    private static Map<String, Object> sentence(String sid, String gid, int weight, String chinese, String pinyin,
            String tChinese, String tPinyin, T meaning) {
        return m("Sid", sid, "Chinese", chinese, "Pinyin", pinyin, "Audio", "s" + sid + ".wav",
                "Picture", "s" + sid + ".png", "Weight", String.valueOf(weight), "Gid", gid, "Mode", 1,
                "TChinese", tChinese, "TPinyin", tPinyin,
                "Translation", tr("Chinese", meaning));
    }

    /** A text (dialogue or passage); Type "plain_text" is a passage; video is a URL or "" for none. */
    private static Map<String, Object> text(String tid, String type, String chinese, String pinyin, String audio,
            String video, String background, T meaning, T tBackground) {
        return m("Tid", tid, "Type", type, "Chinese", chinese, "Pinyin", pinyin, "Audio", audio,
                "Picture", "t" + tid + ".png", "Video", video, "Background", background,
                "Translation", tr("Chinese", meaning, "Background", tBackground));
    }

    static final Map<String, T> ALIAS = Map.ofEntries(
            Map.entry("听录音，选择正确的回答", t("Listen and choose the right reply", "音声を聞いて正しい答えを選ぼう", "녹음을 듣고 알맞은 대답을 고르세요", "听录音，选择正确的回答")),
            Map.entry("听录音，选择正确的图片", t("Listen and choose the right picture", "音声を聞いて正しい絵を選ぼう", "녹음을 듣고 알맞은 그림을 고르세요", "听录音，选择正确的图片")),
            Map.entry("选词填空", t("Fill in the blanks", "空欄に合う語を選ぼう", "빈칸에 알맞은 단어를 고르세요", "选词填空")),
            Map.entry("完成句子", t("Complete the sentence", "文を完成させよう", "문장을 완성하세요", "完成句子")),
            Map.entry("连词成句", t("Put the words in order", "語を並べて文を作ろう", "단어를 배열해 문장을 만드세요", "连词成句")),
            Map.entry("连线", t("Match each line with a reply", "合う答えを結ぼう", "알맞은 대답을 연결하세요", "连线")),
            Map.entry("听录音，判断对错", t("Listen: true or false?", "音声を聞いて正誤を判断しよう", "듣고 맞는지 판단하세요", "听录音，判断对错")),
            Map.entry("阅读，判断对错", t("Read: true or false?", "読んで正誤を判断しよう", "읽고 맞는지 판단하세요", "阅读，判断对错")),
            Map.entry("阅读，选择正确答案", t("Read and choose the answer", "読んで正しい答えを選ぼう", "읽고 알맞은 답을 고르세요", "阅读，选择正确答案")),
            Map.entry("听录音，选择正确答案", t("Listen and choose the answer", "音声を聞いて正しい答えを選ぼう", "듣고 알맞은 답을 고르세요", "听录音，选择正确答案")),
            Map.entry("课文选词填空", t("Fill in the text", "本文の空欄を埋めよう", "본문의 빈칸을 채우세요", "课文选词填空")),
            Map.entry("听音选图", t("Listen and match the pictures", "音声を聞いて絵を選ぼう", "듣고 그림을 고르세요", "听音选图")),
            Map.entry("阅读理解", t("Reading", "読解", "독해", "阅读理解")));

    /**
     * An exercise row. Top-level rows have parent 0; children carry their parent's Eid and are only
     * read when the parent's Total is above 1.
     */
    private static Map<String, Object> exercise(long eid, long parent, int weight, String type, int category,
            String alias, String subject, String question, String image, String audio, String items,
            String answer, int total) {
        return m("Eid", String.valueOf(eid), "Type", type, "TypeAlias", alias, "Category", category, "Level", 1,
                "Title", alias, "Subject", subject, "SubjectFormat", "", "Question", question, "Image", image,
                "Audio", audio, "Items", items, "Answer", answer, "Total", total, "Parent", parent, "Status", 1,
                "Time", 0, "Weight", weight, "Translation", tr("TypeAlias", ALIAS.get(alias)));
    }

    private static Map<String, Object> top(long eid, int weight, String type, int category, String alias,
            String subject, String question, String image, String audio, String items, String answer, int total) {
        return exercise(eid, 0, weight, type, category, alias, subject, question, image, audio, items, answer, total);
    }

    private static Map<String, Object> sub(long eid, long parent, int weight, String type, String alias,
            String subject, String question, String audio, String answer) {
        return exercise(eid, parent, weight, type, 0, alias, subject, question, "", audio, "", answer, 1);
    }

    // ----------------------------------------------------------------------------- lesson 101

    private void lesson101() {
        checkpoint("1001", "101", 1, 0, "生词", WORDS, List.of(
                word("100101", "1", 1, "你好", "nǐ hǎo", "叹", INTJ, t("hello", "こんにちは", "안녕하세요", "问候用语"),
                        "200101", "你 好 ， 王 明 ！", "nǐ hǎo , Wáng Míng !", t("Hello, Wang Ming!", "こんにちは、王明さん！", "안녕하세요, 왕밍 씨!", "王明，你好！")),
                word("100102", "1", 2, "我", "wǒ", "代", PRON, t("I; me", "私", "나; 저", "说话人自己"),
                        "200102", "我 是 学 生 。", "wǒ shì xué sheng .", t("I am a student.", "私は学生です。", "저는 학생입니다.", "我是学生。")),
                word("100103", "1", 3, "你", "nǐ", "代", PRON, t("you", "あなた", "너; 당신", "称对方"),
                        "200103", "你 好 吗 ？", "nǐ hǎo ma ?", t("How are you?", "お元気ですか。", "잘 지내요?", "你好吗？")),
                word("100104", "2", 1, "叫", "jiào", "动", VERB, t("to be called", "～という名前だ", "~라고 부르다", "名字是"),
                        "200104", "我 叫 王 明 。", "wǒ jiào Wáng Míng .", t("My name is Wang Ming.", "私は王明といいます。", "제 이름은 왕밍입니다.", "我叫王明。")),
                word("100105", "2", 2, "什么", "shénme", "代", PRON, t("what", "何", "무엇", "问事物"),
                        "200105", "这 是 什 么 ？", "zhè shì shén me ?", t("What is this?", "これは何ですか。", "이것은 무엇입니까?", "这是什么？")),
                word("100106", "2", 3, "名字", "míngzi", "名", NOUN, t("name", "名前", "이름", "人的称呼"),
                        "200106", "你 叫 什 么 名 字 ？", "nǐ jiào shén me míng zi ?", t("What is your name?", "お名前は何ですか。", "이름이 뭐예요?", "你叫什么名字？"))));

        checkpoint("1002", "101", 2, 1, "句子", SENTENCES, List.of(
                sentence("300101", "1", 1, "我 是 学 生", "wǒ shì xué sheng", "我|是|学生", "wǒ|shì|xuésheng",
                        t("I am a student.", "私は学生です。", "저는 학생입니다.", "我是学生。")),
                sentence("300102", "1", 2, "你 好 吗", "nǐ hǎo ma", "你|好|吗", "nǐ|hǎo|ma",
                        t("How are you?", "お元気ですか。", "잘 지내요?", "你好吗？")),
                sentence("300103", "2", 1, "我 叫 王 明", "wǒ jiào Wáng Míng", "我|叫|王明", "wǒ|jiào|Wáng Míng",
                        t("My name is Wang Ming.", "私は王明といいます。", "제 이름은 왕밍입니다.", "我叫王明。")),
                sentence("300104", "2", 2, "你 叫 什 么 名 字", "nǐ jiào shén me míng zi", "你|叫|什么|名字", "nǐ|jiào|shénme|míngzi",
                        t("What is your name?", "お名前は何ですか。", "이름이 뭐예요?", "你叫什么名字？"))));

        checkpoint("1003", "101", 3, 2, "对话", DIALOGUE, text("400101", "dialogue",
                "王明：你 好 ！|李华：你 好 ！ 你 叫 什 么 名 字 ？|王明：我 叫 王 明 。 你 呢 ？|李华：我 叫 李 华 。|（两 个 人 握 手 。）",
                "Wáng Míng：nǐ hǎo !|Lǐ Huá：nǐ hǎo ! nǐ jiào shén me míng zi ?|Wáng Míng：wǒ jiào Wáng Míng . nǐ ne ?|Lǐ Huá：wǒ jiào Lǐ Huá .|（liǎng ge rén wò shǒu .）",
                "t400101_1.wav|t400101_2.wav|t400101_3.wav|t400101_4.wav|t400101_5.wav", media("v400101.mp4"),
                "王明和李华在学校第一次见面。",
                t("Wang Ming: Hello!|Li Hua: Hello! What's your name?|Wang Ming: My name is Wang Ming. And you?|Li Hua: My name is Li Hua.|(They shake hands.)",
                        "王明: こんにちは！|李華: こんにちは！お名前は？|王明: 王明です。あなたは？|李華: 李華です。|（二人は握手する。）",
                        "왕밍: 안녕하세요!|리화: 안녕하세요! 이름이 뭐예요?|왕밍: 제 이름은 왕밍이에요. 당신은요?|리화: 저는 리화예요.|(두 사람이 악수한다.)",
                        "王明: 你好！|李华: 你好！你叫什么名字？|王明: 我叫王明。你呢？|李华: 我叫李华。|（两个人握手。）"),
                t("Wang Ming and Li Hua meet for the first time at school.", "王明と李華は学校で初めて会います。",
                        "왕밍과 리화는 학교에서 처음 만납니다.", "王明和李华在学校第一次见面。")));

        checkpoint("1004", "101", 4, 2, "短文", PASSAGE, text("400102", "plain_text",
                "我 叫 王 明 ， 我 是 学 生 。 我 很 高 兴 认 识 你 。",
                "wǒ jiào Wáng Míng , wǒ shì xué sheng . wǒ hěn gāo xìng rèn shi nǐ .",
                "t400102.wav", "", "王明介绍自己。",
                t("My name is Wang Ming and I am a student. I am glad to meet you.", "私は王明です。学生です。お会いできてうれしいです。",
                        "제 이름은 왕밍이고 학생입니다. 만나서 반갑습니다.", "我叫王明，我是学生。我很高兴认识你。"),
                t("Wang Ming introduces himself.", "王明が自己紹介をします。", "왕밍이 자기소개를 합니다.", "王明介绍自己。")));

        checkpoint("1005", "101", 5, 3, "语法", GRAMMAR, List.of(
                m("Kid", "500101", "Title", "动词“叫”", "Quote", "我 叫 王 明 。\r\n你 叫 什 么 名 字 ？",
                        "Qpinyin", "wǒ jiào Wáng Míng .\r\nnǐ jiào shén me míng zi ?",
                        "Description", "“叫”用来说自己或别人的名字。", "Weight", 1,
                        "Translation", tr("Title", t("The verb 叫", "動詞「叫」", "동사 '叫'", "动词“叫”"),
                                "Quote", t("My name is Wang Ming.\r\nWhat is your name?", "私は王明といいます。\r\nお名前は何ですか。",
                                        "제 이름은 왕밍입니다.\r\n이름이 뭐예요?", "我叫王明。\r\n你叫什么名字？"),
                                "Description", t("叫 is used to say what someone is called.", "「叫」は名前を言うときに使います。",
                                        "'叫'는 이름을 말할 때 씁니다.", "“叫”用来说自己或别人的名字。")),
                        "Grammar", List.of(m("Gid", "510101", "Description", "主语 + 叫 + 名字",
                                "Translation", tr("Description", t("Subject + 叫 + name", "主語 + 叫 + 名前", "주어 + 叫 + 이름", "主语 + 叫 + 名字")))),
                        "Sentences", List.of(m("Sid", "520101", "GrammarID", "510101", "Chinese", "他 叫 李 华 。",
                                "Pinyin", "tā jiào Lǐ Huá .", "Audio", "k520101.wav", "Picture", "", "Weight", 1,
                                "Translation", tr("Chinese", t("His name is Li Hua.", "彼は李華といいます。", "그의 이름은 리화입니다.", "他叫李华。"))))),
                m("Kid", "500102", "Title", "疑问代词“什么”", "Quote", "这 是 什 么 ？", "Qpinyin", "zhè shì shén me ?",
                        "Description", "“什么”用来问东西或名字。", "Weight", 2,
                        "Translation", tr("Title", t("The question word 什么", "疑問詞「什么」", "의문사 '什么'", "疑问代词“什么”"),
                                "Quote", t("What is this?", "これは何ですか。", "이것은 무엇입니까?", "这是什么？"),
                                "Description", t("什么 (what) asks about a thing or a name.", "「什么」は物や名前をたずねます。",
                                        "'什么'는 사물이나 이름을 물을 때 씁니다.", "“什么”用来问东西或名字。")),
                        "Grammar", List.of(m("Gid", "510102", "Description", "主语 + 动词 + 什么",
                                "Translation", tr("Description", t("Subject + verb + 什么", "主語 + 動詞 + 什么", "주어 + 동사 + 什么", "主语 + 动词 + 什么")))),
                        "Sentences", List.of(m("Sid", "520102", "GrammarID", "510102", "Chinese", "你 喝 什 么 ？",
                                "Pinyin", "nǐ hē shén me ?", "Audio", "k520102.wav", "Picture", "", "Weight", 1,
                                "Translation", tr("Chinese", t("What would you like to drink?", "何を飲みますか。", "뭐 마실래요?", "你喝什么？")))))));

        checkpoint("1006", "101", 6, 4, "测试", TEST, List.of(
                // lyxz: a clip per child, each matched to one of the text replies in Items
                top(60101, 1, "lyxz", 1, "听录音，选择正确的回答", "", "",  "", "",
                        "你 好 ！^nǐ hǎo !|我 叫 王 明 。^wǒ jiào Wáng Míng .|不 客 气 。^bú kè qi .", "", 3),
                sub(60102, 60101, 1, "lyxz", "听录音，选择正确的回答", "", "你好！", "e60102.wav", "0"),
                sub(60103, 60101, 2, "lyxz", "听录音，选择正确的回答", "", "你叫什么名字？", "e60103.wav", "1"),
                sub(60104, 60101, 3, "lyxz", "听录音，选择正确的回答", "", "谢谢！", "e60104.wav", "2"),
                // tpxz: one clip, picture options
                top(60111, 2, "tpxz", 1, "听录音，选择正确的图片", "", "", "", "e60111.wav",
                        "e60111a.png|e60111b.png|e60111c.png", "1", 1),
                // xctk: one blank per child subject, one word left over; the test's stars total 20,
                // so that 80 % (16) can be scored exactly
                top(60121, 3, "xctk", 2, "选词填空", "", "", "", "", "好^hǎo|叫^jiào|是^shì", "", 2),
                sub(60122, 60121, 1, "xctk", "选词填空", "你 （） ！^nǐ _ !", "", "", "0"),
                sub(60123, 60121, 2, "xctk", "选词填空", "我 （） 王 明 。^wǒ _ Wáng Míng .", "", "", "1"),
                // wcjz and lccj: Answer holds the accepted sentences
                top(60131, 4, "wcjz", 2, "完成句子", "", "", "", "", "我^wǒ|是^shì|学生^xuésheng", "我是学生", 1),
                top(60141, 5, "lccj", 2, "连词成句", "", "", "", "", "你^nǐ|叫^jiào|什么^shénme|名字^míngzi", "你叫什么名字", 1),
                // lxt: each child line matched to a reply in Items
                top(60151, 6, "lxt", 2, "连线", "", "", "", "",
                        "你 好 ！^nǐ hǎo !|不 客 气 。^bú kè qi .|明 天 见 ！^míng tiān jiàn !", "", 3),
                sub(60152, 60151, 1, "lxt", "连线", "你 好 ！^nǐ hǎo !", "", "", "0"),
                sub(60153, 60151, 2, "lxt", "连线", "谢 谢 ！^xiè xie !", "", "", "1"),
                sub(60154, 60151, 3, "lxt", "连线", "再 见 ！^zài jiàn !", "", "", "2"),
                // dc: Answer 0 = true, 1 = false; Category 1 = listening, otherwise reading
                top(60161, 7, "dc", 1, "听录音，判断对错", "", "他叫王明。", "e60161.png", "e60161.wav", "", "0", 1),
                top(60171, 8, "dc", 2, "阅读，判断对错", "我叫王明，我是学生。", "王明是学生。", "", "", "", "0", 1),
                // xz: without Audio a reading choice, with Audio a listening choice
                top(60181, 9, "xz", 2, "阅读，选择正确答案", "A：你叫什么名字？ B：______", "", "", "",
                        "我叫王明。|我很好。|不客气。", "0", 1),
                top(60191, 10, "xz", 1, "听录音，选择正确答案", "", "", "", "e60191.wav", "谢谢|你好|再见", "1", 1),
                // kwxz: blanks "[]" in the text, one child per blank
                top(60201, 11, "kwxz", 2, "课文选词填空",
                        "王 明 ： 你 [] ！ 你 [] 什 么 名 字 ？^Wáng Míng : nǐ _ ! nǐ _ shén me míng zi ?", "", "", "",
                        "好^hǎo|叫^jiào|是^shì", "", 2),
                sub(60202, 60201, 1, "kwxz", "课文选词填空", "", "", "", "0"),
                sub(60203, 60201, 2, "kwxz", "课文选词填空", "", "", "", "1"),
                // tyxt: a clip per child, each matched to one of the pictures in Items
                top(60211, 12, "tyxt", 1, "听音选图", "", "", "", "", "e60211a.png|e60211b.png|e60211c.png", "", 3),
                sub(60212, 60211, 1, "tyxt", "听音选图", "", "", "e60212.wav", "0"),
                sub(60213, 60211, 2, "tyxt", "听音选图", "", "", "e60213.wav", "1"),
                sub(60214, 60211, 3, "tyxt", "听音选图", "", "", "e60214.wav", "2"),
                // a type the app does not know: it shows as a plain page and scores nothing
                top(60221, 13, "ydlj", 2, "阅读理解", "我 叫 王 明 ， 我 是 学 生 。", "", "", "", "", "", 1)));
    }

    // ----------------------------------------------------------------------------- lessons 102, 201, 202

    private void lesson102() {
        checkpoint("1011", "102", 1, 0, "生词", WORDS, List.of(
                word("100201", "1", 1, "谢谢", "xièxie", "动", VERB, t("to thank; thanks", "ありがとう", "감사합니다", "表示感谢"),
                        "200201", "谢 谢 你 ！", "xiè xie nǐ !", t("Thank you!", "ありがとう！", "고마워요!", "谢谢你！")),
                word("100202", "1", 2, "不客气", "bú kèqi", "叹", INTJ, t("you're welcome", "どういたしまして", "천만에요", "回答感谢"),
                        "200202", "不 客 气 。", "bú kè qi .", t("You're welcome.", "どういたしまして。", "천만에요.", "不客气。")),
                word("100203", "2", 1, "再见", "zàijiàn", "动", VERB, t("goodbye", "さようなら", "안녕히 가세요", "告别用语"),
                        "200203", "老 师 ， 再 见 ！", "lǎo shī , zài jiàn !", t("Goodbye, teacher!", "先生、さようなら！", "선생님, 안녕히 계세요!", "老师，再见！")),
                word("100204", "2", 2, "明天", "míngtiān", "名", NOUN, t("tomorrow", "明日", "내일", "今天的下一天"),
                        "200204", "明 天 见 ！", "míng tiān jiàn !", t("See you tomorrow!", "また明日！", "내일 봐요!", "明天见！"))));
        checkpoint("1012", "102", 2, 1, "句子", SENTENCES, List.of(
                sentence("300201", "1", 1, "谢 谢 你", "xiè xie nǐ", "谢谢|你", "xièxie|nǐ",
                        t("Thank you.", "ありがとう。", "고마워요.", "谢谢你。")),
                sentence("300202", "1", 2, "明 天 见", "míng tiān jiàn", "明天|见", "míngtiān|jiàn",
                        t("See you tomorrow.", "また明日。", "내일 봐요.", "明天见。"))));
        checkpoint("1013", "102", 3, 4, "测试", TEST, List.of(
                top(60301, 1, "xz", 1, "听录音，选择正确答案", "", "谢谢！", "", "e60301.wav", "再见。|不客气。|你好。", "1", 1),
                top(60302, 2, "dc", 2, "阅读，判断对错", "王明说：“老师，明天见！”", "王明今天跟老师说再见。", "", "", "", "0", 1),
                top(60303, 3, "lccj", 2, "连词成句", "", "", "", "", "明天^míngtiān|见^jiàn", "明天见", 1)));
    }

    private void lesson201() {
        checkpoint("2001", "201", 1, 0, "生词", WORDS, List.of(
                word("100301", "1", 1, "多少", "duōshao", "代", PRON, t("how many; how much", "いくつ；どのくらい", "얼마; 몇", "问数量"),
                        "200301", "多 少 钱 ？", "duō shao qián ?", t("How much is it?", "いくらですか。", "얼마예요?", "多少钱？")),
                word("100302", "1", 2, "钱", "qián", "名", NOUN, t("money", "お金", "돈", "货币"),
                        "200302", "我 没 有 钱 。", "wǒ méi yǒu qián .", t("I have no money.", "お金がありません。", "저는 돈이 없어요.", "我没有钱。")),
                word("100303", "2", 1, "块", "kuài", "量", MEAS, t("yuan (spoken)", "元（口語）", "위안(구어)", "元（口语）"),
                        "200303", "十 块 。", "shí kuài .", t("Ten yuan.", "10元です。", "10위안이에요.", "十块。")),
                word("100304", "2", 2, "这个", "zhège", "代", PRON, t("this; this one", "これ", "이것", "近指"),
                        "200304", "我 要 这 个 。", "wǒ yào zhè ge .", t("I want this one.", "これをください。", "이걸로 할게요.", "我要这个。"))));
        checkpoint("2002", "201", 2, 2, "对话", DIALOGUE, text("400201", "dialogue",
                "顾客：这 个 多 少 钱 ？|店员：十 块 。|顾客：好 ， 我 要 这 个 。",
                "gù kè：zhè ge duō shao qián ?|diàn yuán：shí kuài .|gù kè：hǎo , wǒ yào zhè ge .",
                "t400201_1.wav|t400201_2.wav|t400201_3.wav", "", "顾客在商店买东西。",
                t("Customer: How much is this?|Clerk: Ten yuan.|Customer: OK, I'll take this one.",
                        "客: これはいくらですか。|店員: 10元です。|客: じゃあ、これをください。",
                        "손님: 이거 얼마예요?|점원: 10위안이에요.|손님: 좋아요, 이걸로 할게요.",
                        "顾客: 这个多少钱？|店员: 十块。|顾客: 好，我要这个。"),
                t("A customer is shopping.", "客が店で買い物をしています。", "손님이 가게에서 물건을 삽니다.", "顾客在商店买东西。")));
        checkpoint("2003", "201", 3, 4, "测试", TEST, List.of(
                top(60401, 1, "xz", 1, "听录音，选择正确答案", "", "", "", "e60401.wav", "五块|十块|二十块", "1", 1),
                top(60402, 2, "tpxz", 1, "听录音，选择正确的图片", "", "", "", "e60402.wav",
                        "e60402a.png|e60402b.png|e60402c.png", "0", 1),
                top(60403, 3, "wcjz", 2, "完成句子", "", "", "", "", "这个^zhège|多少^duōshao|钱^qián", "这个多少钱", 1)));
    }

    private void lesson202() {
        checkpoint("2011", "202", 1, 0, "生词", WORDS, List.of(
                word("100401", "1", 1, "在", "zài", "动", VERB, t("to be at; to be in", "～にある；～にいる", "~에 있다", "表示位置"),
                        "200401", "我 在 学 校 。", "wǒ zài xué xiào .", t("I am at school.", "私は学校にいます。", "저는 학교에 있어요.", "我在学校。")),
                word("100402", "1", 2, "哪儿", "nǎr", "代", PRON, t("where", "どこ", "어디", "问地方"),
                        "200402", "你 去 哪 儿 ？", "nǐ qù nǎ r ?", t("Where are you going?", "どこへ行きますか。", "어디 가요?", "你去哪儿？")),
                word("100403", "2", 1, "学校", "xuéxiào", "名", NOUN, t("school", "学校", "학교", "上学的地方"),
                        "200403", "学 校 很 大 。", "xué xiào hěn dà .", t("The school is big.", "学校は大きいです。", "학교가 커요.", "学校很大。")),
                word("100404", "2", 2, "商店", "shāngdiàn", "名", NOUN, t("shop; store", "店", "상점; 가게", "卖东西的地方"),
                        "200404", "商 店 在 哪 儿 ？", "shāng diàn zài nǎ r ?", t("Where is the shop?", "店はどこですか。", "가게는 어디에 있어요?", "商店在哪儿？"))));
        checkpoint("2012", "202", 2, 2, "短文", PASSAGE, text("400202", "plain_text",
                "学 校 在 商 店 旁 边 。 我 每 天 去 学 校 。",
                "xué xiào zài shāng diàn páng biān . wǒ měi tiān qù xué xiào .",
                "t400202.wav", "", "王明说他的学校。",
                t("The school is next to the shop. I go to school every day.", "学校は店のとなりにあります。私は毎日学校へ行きます。",
                        "학교는 가게 옆에 있습니다. 저는 매일 학교에 갑니다.", "学校在商店旁边。我每天去学校。"),
                t("Wang Ming talks about his school.", "王明が自分の学校について話します。", "왕밍이 자기 학교에 대해 말합니다.", "王明说他的学校。")));
        checkpoint("2013", "202", 3, 4, "测试", TEST, List.of(
                top(60501, 1, "dc", 1, "听录音，判断对错", "", "学校在商店旁边。", "e60501.png", "e60501.wav", "", "0", 1),
                top(60502, 2, "xz", 2, "阅读，选择正确答案", "A：你去哪儿？ B：______", "", "", "", "我去学校。|十块。|不客气。", "0", 1),
                top(60503, 3, "lccj", 2, "连词成句", "", "", "", "", "商店^shāngdiàn|在^zài|哪儿^nǎr", "商店在哪儿", 1)));
    }

    // ----------------------------------------------------------------------------- media

    /** Every file name (.png, .wav) named by the Audio, Picture, Image or Items fields of the rows. */
    static Set<String> mediaNames(Object rows) {
        Set<String> names = new LinkedHashSet<>();
        collect(rows, null, names);
        return names;
    }

    private static void collect(Object o, String key, Set<String> names) {
        if (o instanceof Map<?, ?> map) {
            map.forEach((k, v) -> collect(v, (String) k, names));
        } else if (o instanceof List<?> list) {
            list.forEach(v -> collect(v, key, names));
        } else if (o instanceof String s && List.of("Audio", "Picture", "Image", "Items").contains(key)) {
            for (String part : s.split("\\|")) {
                if (part.matches("[\\w.-]+\\.(png|wav)")) {
                    names.add(part);
                }
            }
        }
    }

    static byte[] zip(Set<String> names) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                for (String name : names) {
                    zip.putNextEntry(new ZipEntry(name));
                    zip.write(mediaFile(name));
                    zip.closeEntry();
                }
            }
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A placeholder for a media file name: a PNG for .png, a WAV for anything else. */
    static byte[] mediaFile(String name) {
        int hash = name.hashCode();
        return name.endsWith(".png") ? png(32, 32, hash & 0xFFFFFF) : wav(330 + Math.floorMod(hash, 4) * 110);
    }

    /** A w x h PNG of one colour. */
    static byte[] png(int w, int h, int rgb) {
        try {
            ByteArrayOutputStream pixels = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(pixels)) {
                for (int y = 0; y < h; y++) {
                    z.write(0);
                    for (int x = 0; x < w; x++) {
                        z.write(rgb >> 16);
                        z.write(rgb >> 8);
                        z.write(rgb);
                    }
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
            ByteArrayOutputStream header = new ByteArrayOutputStream();
            int32(header, w);
            int32(header, h);
            header.write(new byte[] {8, 2, 0, 0, 0});
            chunk(out, "IHDR", header.toByteArray());
            chunk(out, "IDAT", pixels.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        int32(out, data.length);
        byte[] typeBytes = type.getBytes("US-ASCII");
        out.write(typeBytes);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        int32(out, (int) crc.getValue());
    }

    private static void int32(ByteArrayOutputStream out, int v) {
        out.write(v >>> 24);
        out.write(v >>> 16);
        out.write(v >>> 8);
        out.write(v);
    }

    /** A quarter-second tone: 8 kHz, 8-bit, mono PCM WAV. */
    static byte[] wav(int hz) {
        int rate = 8000;
        int n = rate / 4;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes("RIFF".getBytes());
        int32le(out, 36 + n);
        out.writeBytes("WAVEfmt ".getBytes());
        int32le(out, 16);
        int16le(out, 1);
        int16le(out, 1);
        int32le(out, rate);
        int32le(out, rate);
        int16le(out, 1);
        int16le(out, 8);
        out.writeBytes("data".getBytes());
        int32le(out, n);
        for (int i = 0; i < n; i++) {
            out.write(128 + (int) (60 * Math.sin(2 * Math.PI * hz * i / rate)));
        }
        return out.toByteArray();
    }

    private static void int32le(ByteArrayOutputStream out, int v) {
        out.write(v);
        out.write(v >>> 8);
        out.write(v >>> 16);
        out.write(v >>> 24);
    }

    private static void int16le(ByteArrayOutputStream out, int v) {
        out.write(v);
        out.write(v >>> 8);
    }
}
