/*
 * Part of the app's stub server (a stand-in for the app's own server, for tests and the start): the question banks
 * that it serves, one per speciality, each a zip holding QuestionBank.db at its root. The schema and rows are written
 * here as plain SQL and a small generator; the SQLite file is built with Android's SQLiteDatabase, so this runs inside
 * a Robolectric JVM. Stems, analyses and option values are stored encrypted the way util.AESUtils.DecryptDoNet reads
 * them.
 */
package com.elmero.doctor.stubserver;

import android.database.sqlite.SQLiteDatabase;

import com.elmero.doctor.api.Connect;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Bank {
    /** The same key and IV as util.AESUtils. */
    private static final String KEY = "ElmeroDoctorBank";
    private static final String IV = "QuestionBank2016";

    /**
     * Every table that the app's DAOs read or write (UserBuy excepted: the app creates it). Where the code reads a
     * table by column index, the columns stand in that order: Question #0-#11, QuestionCategory #0-#3,
     * WrongQuestion #0-#3, UserCheckpoint #0-#1, and UserQuestionHistory as UploadUserQuestionHistory reads it
     * (#0 Id, #1 QuestionId, #2 FirstMarkDate, #4 LastMarkDate, #6 currentIsRight, #7 WrongCount, #8 MarkCount).
     */
    private static final String[] SCHEMA = {
            "CREATE TABLE [Question] ([Id] TEXT PRIMARY KEY, [Number] INTEGER, [QuestionStem] TEXT,"
                    + " [QuestionUnitId] TEXT, [Answer] TEXT, [Analysis] TEXT, [CategoryId] TEXT, [Difficulty] INTEGER,"
                    + " [ExaminationSite] INTEGER, [KnowDot] INTEGER, [Extension] TEXT, [SuitNumber] INTEGER,"
                    + " [Checkpoint] INTEGER, [KnowDotId] TEXT)",
            "CREATE TABLE [QuestionOption] ([Id] TEXT PRIMARY KEY, [QuestionId] TEXT, [Key] TEXT, [Value] TEXT)",
            "CREATE TABLE [QuestionCategory] ([Id] TEXT PRIMARY KEY, [Name] TEXT, [ParentId] TEXT,"
                    + " [QuestionCount] INTEGER, [Index] INTEGER)",
            "CREATE TABLE [ExaminationEssence] ([Id] TEXT PRIMARY KEY, [Name] TEXT, [Index] INTEGER, [Url] TEXT)",
            "CREATE TABLE [User] ([Id] TEXT, [Name] TEXT, [Email] TEXT, [LoginId] TEXT, [Password] TEXT,"
                    + " [PhoneNumber] TEXT, [QQ] TEXT, [Experience] INTEGER, [RegisterDate] TEXT)",
            "CREATE TABLE [FavoriteQuestion] ([Id] TEXT, [QuestionId] TEXT, [Date] TEXT, [IsSynchronous] INTEGER)",
            "CREATE TABLE [WrongQuestion] ([Id] TEXT, [QuestionId] TEXT, [WrongCount] INTEGER, [Date] TEXT,"
                    + " [IsSynchronous] INTEGER, [DeleteSate] INTEGER)",
            "CREATE TABLE [UserPaper] ([Id] TEXT, [Name] TEXT, [CreateDate] TEXT, [IsSynchronous] INTEGER)",
            "CREATE TABLE [UserPaperQuetion] ([Id] TEXT, [PaperId] TEXT, [QuestionId] TEXT, [IsSynchronous] INTEGER)",
            "CREATE TABLE [UserCheckpoint] ([Checkpoint] INTEGER, [IsSynchronous] INTEGER)",
            "CREATE TABLE [UserQuestionHistory] ([Id] TEXT, [QuestionId] TEXT, [FirstMarkDate] TEXT,"
                    + " [IsSynchronous] INTEGER, [LastMarkDate] TEXT, [UserId] TEXT, [currentIsRight] INTEGER,"
                    + " [WrongCount] INTEGER, [MarkCount] INTEGER)",
            "CREATE TABLE [UserPaperHistory] ([Id] TEXT, [PaperId] TEXT, [Score] INTEGER, [FirstMarkDate] TEXT,"
                    + " [LastMarkDate] TEXT, [IsSynchronous] INTEGER, [PaperName] TEXT, [PaperType] INTEGER)",
            "CREATE TABLE [FavoritePaper] ([Id] TEXT, [PaperId] TEXT, [PaperType] INTEGER, [Date] TEXT,"
                    + " [IsSynchronous] INTEGER)",
    };

    /**
     * The specialities, by userType (1, 2): the speciality's name, then per top-level category its name and its
     * children's names. Each child holds ORDINARY_PER_CHILD ordinary questions.
     */
    private static final String[][][] SPECIALITIES = {
            {{"内科学"}, {"心血管系统", "高血压", "冠心病"}, {"呼吸系统", "肺炎", "支气管哮喘"}},
            {{"外科学"}, {"普通外科", "急性阑尾炎", "腹外疝"}, {"骨科", "骨折", "关节脱位"}},
    };
    private static final int ORDINARY_PER_CHILD = 40;
    private static final int CHECKPOINTS = 4;
    private static final int CHILDREN_PER_CHECKPOINT = 5;
    private static final int ESSENCES = 31;
    private static final String KEYS = "ABCD";

    /** The bank of speciality userType (1 or 2) as a zip holding QuestionBank.db. */
    public static byte[] zip(int userType) {
        if (userType < 1 || userType > SPECIALITIES.length) {
            throw new IllegalArgumentException("no bank for userType " + userType);
        }
        try {
            File file = File.createTempFile("QuestionBank", ".db");
            file.delete();
            SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null,
                    SQLiteDatabase.CREATE_IF_NECESSARY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            try {
                db.beginTransaction();
                for (String sql : SCHEMA) {
                    db.execSQL(sql);
                }
                fill(db, userType, SPECIALITIES[userType - 1]);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
                db.close();
            }
            byte[] content = Files.readAllBytes(file.toPath());
            for (String suffix : new String[]{"", "-journal", "-wal", "-shm"}) {
                new File(file.getPath() + suffix).delete();
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(out)) {
                zip.putNextEntry(new ZipEntry("QuestionBank.db"));
                zip.write(content);
                zip.closeEntry();
            }
            return out.toByteArray();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** AES/CBC/PKCS5Padding, Base64: the inverse of util.AESUtils.DecryptDoNet. */
    public static String encrypt(String plain) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(IV.getBytes(StandardCharsets.UTF_8)));
            return Base64.getEncoder().encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The rows: two top-level categories with their children and ordinary questions (SuitNumber null); the
     * top-level 精品题, which holds the checkpoint parents (Extension = the checkpoint's PDF, SuitNumber 1..4; the
     * fourth is behind the purchase) and their children (same SuitNumber, Extension null, ordered by Checkpoint);
     * the exam essence items (31, so that the 31st is past what sharing unlocks).
     * KnowDot and ExaminationSite are set on the checkpoint parents only, so their sums are the totals that the
     * checkpoint list shows.
     */
    private static void fill(SQLiteDatabase db, int userType, String[][] speciality) {
        String subject = speciality[0][0];
        int number = 0;
        for (int top = 1; top < speciality.length; top++) {
            String topId = id(userType, "category", top, 0);
            int children = speciality[top].length - 1;
            db.execSQL("insert into [QuestionCategory] values (?,?,NULL,?,?)",
                    new Object[]{topId, speciality[top][0], children * ORDINARY_PER_CHILD, top});
            for (int child = 1; child <= children; child++) {
                String name = speciality[top][child];
                String childId = id(userType, "category", top, child);
                db.execSQL("insert into [QuestionCategory] values (?,?,?,?,?)",
                        new Object[]{childId, name, topId, ORDINARY_PER_CHILD, child});
                for (int i = 1; i <= ORDINARY_PER_CHILD; i++) {
                    number++;
                    question(db, userType, number, "【" + subject + "·" + name + "】第" + i + "题：关于" + name
                            + "，下列说法正确的是", childId, null, null, null, null, null);
                }
            }
        }
        String goodId = id(userType, "category", 0, 0);
        db.execSQL("insert into [QuestionCategory] values (?,?,NULL,?,?)",
                new Object[]{goodId, "精品题", CHECKPOINTS * (1 + CHILDREN_PER_CHECKPOINT), speciality.length});
        for (int suit = 1; suit <= CHECKPOINTS; suit++) {
            number++;
            question(db, userType, number, "【" + subject + "】第" + suit + "关：本关的核心考点是", goodId,
                    1 + suit, 2 + suit, Connect.BASE + "/pdf/checkpoint" + suit + ".pdf", suit, null);
            for (int checkpoint = 1; checkpoint <= CHILDREN_PER_CHECKPOINT; checkpoint++) {
                number++;
                question(db, userType, number, "【" + subject + "】第" + suit + "-" + checkpoint + "关：下列说法正确的是",
                        goodId, null, null, null, suit, checkpoint);
            }
        }
        for (int i = 1; i <= ESSENCES; i++) {
            db.execSQL("insert into [ExaminationEssence] values (?,?,?,?)", new Object[]{
                    id(userType, "essence", i, 0), subject + "考点精编 第" + i + "讲", i,
                    Connect.BASE + "/pdf/essence" + i + ".pdf"});
        }
    }

    /** One question with options A-D; its answer cycles through A-D with its number. */
    private static void question(SQLiteDatabase db, int userType, int number, String stem, String categoryId,
                                 Integer examinationSite, Integer knowDot, String extension, Integer suitNumber,
                                 Integer checkpoint) {
        String questionId = id(userType, "question", number, 0);
        String answer = String.valueOf(KEYS.charAt(number % KEYS.length()));
        db.execSQL("insert into [Question] values (?,?,?,NULL,?,?,?,?,?,?,?,?,?,NULL)", new Object[]{
                questionId, number, encrypt(stem), answer,
                encrypt("本题答案为" + answer + "。解析：选项" + answer + "的说法正确，其余选项的说法错误。"),
                categoryId, 1 + number % 3, examinationSite, knowDot, extension, suitNumber, checkpoint});
        for (int k = 0; k < KEYS.length(); k++) {
            String key = String.valueOf(KEYS.charAt(k));
            db.execSQL("insert into [QuestionOption] values (?,?,?,?)", new Object[]{
                    id(userType, "option", number, k), questionId, key,
                    encrypt("第" + number + "题 选项" + key + "的说法")});
        }
    }

    /** A fixed 32-hex id, like the app's own (a UUID without its dashes). */
    private static String id(int userType, String kind, int a, int b) {
        return UUID.nameUUIDFromBytes((userType + "/" + kind + "/" + a + "/" + b).getBytes(StandardCharsets.UTF_8))
                .toString().replace("-", "");
    }
}
