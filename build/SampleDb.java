import app.common.CipherUtil;

/**
 * Writes the SQL of the sample database src/main/assets/databases/120_caugplx.db (our own data), the
 * encrypted ZQUESTION columns encrypted through CipherUtil under the README's data key. Run once:
 *   mvn -q compile && rm -f src/main/assets/databases/120_caugplx.db && java -cp target/classes:$HOME/.m2/repository/org/robolectric/android-all/15-robolectric-14663667-2/android-all-15-robolectric-14663667-2.jar build/SampleDb.java | sqlite3 src/main/assets/databases/120_caugplx.db
 */
public class SampleDb {
    /**
     * Key string for every encrypted column; the app must decrypt with the same string.
     */
    static final String KEY = "gplx-sample-key";
    /**
     * Prefix of the encrypted image and video links.
     */
    static final String SERVER = "http://127.0.0.1:8089/";

    /**
     * Question i falls in category (i + 1) / 2, so the situations pair up two per category in
     * order.
     */
    static final String[][] CATEGORIES = {
        {"Tình huống trong đô thị", "Gồm tình huống 1 - 2"},
        {"Tình huống ở nông thôn", "Gồm tình huống 3 - 4"},
        {"Tình huống trên cao tốc", "Gồm tình huống 5 - 6"},
        {"Tình huống đường đèo núi", "Gồm tình huống 7 - 8"},
        {"Tình huống trên quốc lộ", "Gồm tình huống 9 - 10"},
        {"Tình huống tai nạn thực tế", "Gồm tình huống 11 - 12"},
    };
    /** Situations to draw per category for one 10-question test. */
    static final int[] PER_TEST = {2, 2, 2, 2, 1, 1};

    /** Description, then the moment to flag (the explanation). */
    static final String[][] SITUATIONS = {
        {"Người đi bộ băng qua vạch kẻ đường khi đèn vừa chuyển xanh", "Bấm khi người đi bộ rời vỉa hè bước xuống vạch kẻ đường."},
        {"Xe buýt tạt vào điểm dừng, hành khách bước xuống lòng đường", "Bấm khi xe buýt bật xi nhan phải và giảm tốc trước điểm dừng."},
        {"Chó chạy từ ngõ nhỏ ra giữa đường làng", "Bấm khi con chó xuất hiện ở đầu ngõ bên phải."},
        {"Xe đạp chở hàng cồng kềnh rẽ trái không quan sát", "Bấm khi người đi xe đạp bắt đầu nghiêng xe sang trái."},
        {"Xe phía trước phanh gấp khi nhập làn cao tốc", "Bấm khi đèn phanh của xe phía trước sáng lên."},
        {"Xe tải dừng trên làn khẩn cấp, có người đứng sau xe", "Bấm khi nhìn thấy người đứng phía sau xe tải."},
        {"Xe khách vượt lên ở khúc cua khuất trên đèo", "Bấm khi đầu xe khách lấn sang làn của mình ở khúc cua."},
        {"Đá lở rơi xuống mặt đường sau khúc cua", "Bấm khi đống đá trên mặt đường hiện ra sau khúc cua."},
        {"Xe máy ngược chiều lấn làn khi vượt xe tải", "Bấm khi xe máy ngược chiều bắt đầu vượt qua vạch giữa."},
        {"Xe phía trước chuyển làn đột ngột không bật xi nhan", "Bấm khi bánh xe phía trước chạm vạch phân làn."},
        {"Xe con va chạm xe máy tại ngã tư không có đèn tín hiệu", "Bấm khi xe máy từ đường nhánh lao ra giữa ngã tư."},
        {"Xe tải mất lái trượt sang làn đối diện trên đường trơn", "Bấm khi đuôi xe tải bắt đầu văng ra khỏi làn."},
    };
    /** The situations of each sample test, following PER_TEST. */
    static final int[][] TESTS = {
        {1, 2, 3, 4, 5, 6, 7, 8, 9, 11},
        {2, 1, 4, 3, 6, 5, 8, 7, 10, 12},
        {1, 3, 5, 7, 9, 12, 2, 4, 6, 8},
    };

    public static void main(String[] args) throws Exception {
        // The schema is printed first so the tables exist before the transaction's inserts run.
        System.out.println(java.nio.file.Files.readString(java.nio.file.Path.of("build/schema.sql")));
        System.out.println("BEGIN;");
        // PER_TEST must have one entry per category, read at the same index.
        for (int c = 1; c <= CATEGORIES.length; c++) {
            System.out.printf("INSERT INTO ZQUESTIONCATEGORY VALUES (%d, %s, %s, 2, 0, 0);%n", c, q(CATEGORIES[c - 1][0]), q(CATEGORIES[c - 1][1]));
            System.out.printf("INSERT INTO ZTESTQUESTPERTYPE VALUES (%d, %d);%n", c, PER_TEST[c - 1]);
        }
        for (int i = 1; i <= SITUATIONS.length; i++) {
            // Situation 1 gives total 1100, begin 420, end 920; situation 12 gives 2200, 640,
            // 1140, so the 500-unit window always ends before the clip does.
            int total = 1000 + 100 * i, begin = 400 + 20 * i, end = begin + 500; // 10 ms units
            // Only the key, names, category and description stay plain; situation 7 lands in
            // category (7 + 1) / 2 = 4.
            System.out.printf("INSERT INTO ZQUESTION (Z_PK, ZNAME, ZVIDEONAME, ZCATEGORY_ID, ZDESCRIPTION, TOTAL_LENGTH, BEGIN_POS, END_POS,"
                    + " ZIMGAE_IMAGE, ZIMAGEDESCRIPTION, ZVIDEO_LINK, EXPLAINTION) VALUES (%d, %s, %s, %d, %s, %s, %s, %s, %s, %s, %s, %s);%n",
                    i, q("Tình huống " + i), q(i + ".mp4"), (i + 1) / 2, q(SITUATIONS[i - 1][0]), enc(total + ""), enc(begin + ""), enc(end + ""),
                    enc(SERVER + "images/" + i + ".png"), enc("Thời điểm phát hiện nguy hiểm của tình huống " + i),
                    enc(SERVER + "DoneVideo/" + i + ".mp4"), enc(SITUATIONS[i - 1][1]));
        }
        // Test 1 draws 1-2, 3-4, 5-6, 7-8, then 9 and 11, which are the counts of PER_TEST.
        for (int t = 1; t <= TESTS.length; t++) {
            System.out.printf("INSERT INTO ZTEST VALUES (%d, 0, 0, 0);%n", t);
            for (int id : TESTS[t - 1]) {
                System.out.printf("INSERT INTO ZTESTQUEST (TESTID, ZQUESTIONID) VALUES (%d, %d);%n", t, id);
            }
        }
        System.out.println("COMMIT;\nPRAGMA user_version = 3;");
    }

    /**
     * Base64 holds no quote, so q only wraps the ciphertext.
     */
    static String enc(String plain) throws Exception {
        return q(CipherUtil.encrypt(KEY, plain));
    }

    /**
     * Doubles single quotes to keep one SQL literal: it's becomes 'it''s'.
     */
    static String q(String s) {
        return "'" + s.replace("'", "''") + "'";
    }
}
