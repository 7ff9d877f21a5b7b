/*
 * Holds the current user's profile as an observable process-wide singleton. updatePersonalInfo
 * reads a properties file through EncryptReader with GBK decoding, maps the numeric grade to a
 * label, fills name, username, uid and school, and sets the logged flag from grade and username.
 * Observers are notified only by setGrade and setUid, and only when the stored value changes, with
 * TAG_GRADE or TAG_UID as the argument so they can tell which field moved.
 */
package com.dralatro.famousteachervideo.helper;

import android.util.Log;

import com.dralatro.encrypt.EncryptReader;
import com.dralatro.famousteachervideo.api.LogHelper;
import com.dralatro.famousteachervideo.config.Configuration;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Observable;
import java.util.Properties;
import java.util.UUID;

public class PersonalInfo extends Observable {
    private static final String TAG = "PersonalInfo";

    public static final String PERSONAL_CENTER_PKG = "com.dralatro.personalsetting";
    public static final String PERSONAL_CENTER_ACTIVITY_LAND = "com.dralatro.personalsetting.activity.LandingActivity";
    private static final String USERINFO_FILE = Configuration.LOCAL_DIR
            + ".dralatro/profile/userInfo.txt";
    public static final String TAG_UID = "uid";
    public static final String TAG_GRADE = "grade";

    /**
     * Fields start empty rather than null, so the getGrade().equals test in setGrade works before
     * the first update.
     */
    private String grade = "";
    private String name = "";
    private String school = "";
    private String username = "";
    private String uid = "";

    private static PersonalInfo instance;

    private boolean logged = false;

    public static synchronized PersonalInfo getInstance() {
        if (instance == null) {
            instance = new PersonalInfo();
        }
        return instance;
    }

    /**
     * With no profile file, readPersonalInfo gives empty properties: parseInt(null) throws, grade
     * stays empty, name and username become null, setUid ignores the null, and logged ends up
     * false.
     */
    public void updatePersonalInfo() {
        Properties temp = readPersonalInfo();
        if (temp != null) {
            String grade = "";
            try {
                grade = getGrade(Integer.parseInt(temp.getProperty(TAG_GRADE)));
            } catch (NumberFormatException e) {
                LogHelper.LOGE("checkLoginState", "getGrade fail");
            }

            setName(temp.getProperty("realname"));
            setUsername(temp.getProperty("username"));
            setUid(temp.getProperty(TAG_UID));
            setSchool(temp.getProperty("学校"));
            LogHelper.LOGD("checkLoginState", "grade" + grade);
            // Logged needs a non-empty grade label and a username that is neither empty nor the
            // text null; e.g. grade id 600 maps to no label, so a user who has a username is still
            // not logged.
            if (grade != null && !grade.equalsIgnoreCase("") && !grade.equalsIgnoreCase("null")
                    && getUsername() != null && !getUsername().equalsIgnoreCase("") && !getUsername().equalsIgnoreCase("null")) {
                setLogged(true);
            } else {
                setLogged(false);
            }
            // setGrade runs after logged is updated, so an observer woken by the grade change
            // already sees the new logged state.
            setGrade(grade);
        }
    }

    /**
     * Never returns null: on a missing file or a read error it returns the Properties object as
     * far as it was loaded, which may be empty.
     */
    private Properties readPersonalInfo() {
        Properties prop = new Properties();
        EncryptReader reader = null;
        InputStreamReader in = null;
        try {
            reader = new EncryptReader(USERINFO_FILE);
            in = new InputStreamReader(reader, "gbk");
            prop.load(in);
            return prop;
        } catch (FileNotFoundException e) {
            Log.d(TAG, "there is no userInfo.txt");
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return prop;
    }

    public String getGrade() {
        return grade;
    }

    /**
     * Ids 257 to 259 give one label, and 513 to 518, 519 to 521 and 769 to 771 give one each; any
     * id above 771 gets the same label as 769 to 771, and every other id gets an empty string.
     * E.g. 520 gives the 519 to 521 label, and 600 gives "".
     */
    private static final String getGrade(int gradeID) {
        String grade = "";

        if (gradeID <= 259 && gradeID >= 257) {
            grade = "幼儿";
        } else if (gradeID > 771) {
            grade = "高中";
        } else {
            switch (gradeID) {
                case 513:
                case 514:
                case 515:
                case 516:
                case 517:
                case 518:
                    grade = "小学";
                    break;

                case 519:
                case 520:
                case 521:
                    grade = "初中";
                    break;

                case 769:
                case 770:
                case 771:
                    grade = "高中";
                    break;

                default:
                    break;
            }
        }
        return grade;
    }

    public boolean isLogged() {
        return logged;
    }

    public void setLogged(boolean logged) {
        this.logged = logged;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSchool() {
        return school;
    }

    public void setSchool(String school) {
        this.school = school;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setGrade(String grade) {
        // Notifies observers with TAG_GRADE only when the label actually changes, so re-reading an
        // unchanged profile wakes no one.
        if (!getGrade().equals(grade)) {
            this.grade = grade;
            setChanged();
            notifyObservers(TAG_GRADE);
        }
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        // An empty uid, a null uid or the text null is ignored and the previous id is kept;
        // otherwise the stored id is a name-based UUID of the raw uid's bytes, so an unchanged uid
        // yields the same value and observers hear TAG_UID only on a real change.
        if (uid != null && !uid.equals("null") && !uid.equals("")) {
            String temp = UUID.nameUUIDFromBytes(uid.getBytes()).toString();
            if (!temp.equals(this.uid)) {
                this.uid = temp;
                setChanged();
                notifyObservers(TAG_UID);
            }
            LogHelper.LOGE(TAG, "uid=" + uid);
        }
    }
}
