/*
 * There are ten titles, so any index used to pick one must lie between 0 and 9.
 */
package com.elmero.doctor.api;

/**
 * Level names, lowest first; QuestionUtils picks one by the user's experience.
 */
public class MyApplication {

    public static String[] level = {"初入医门", "见习医生", "住院医师", "主治医师", "副主任医师",
            "主任医师", "科室主任", "医学专家", "医学名家", "医学泰斗"};
}
