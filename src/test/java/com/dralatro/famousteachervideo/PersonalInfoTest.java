/*
 * Tests PersonalInfo, the singleton that reads the encrypted profile file under LOCAL_DIR.
 * PersonalInfo is read again either by relaunching the app or by calling updatePersonalInfo
 * directly. The checks cover the plain fields, the uid turned into a name-based UUID, the grade id
 * mapped to a stage, and the logged-in rule. They also check which tags registered Observers
 * receive when values change.
 */
package com.dralatro.famousteachervideo;

import com.dralatro.common.Encryption;
import com.dralatro.encrypt.EncryptReader;
import com.dralatro.famousteachervideo.config.Configuration;
import com.dralatro.famousteachervideo.helper.PersonalInfo;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class PersonalInfoTest extends AppTestCase {
    /**
     * The path PersonalInfo reads; the tests write and delete it directly.
     */
    static final File PROFILE = new File(Configuration.LOCAL_DIR + ".dralatro/profile/userInfo.txt");

    /** J13: each resume of the app reads the profile that the personal centre wrote; observers hear changes. */
    @Test
    public void profileIsReadOnEveryResume() throws Exception {
        writeProfile("realname=张三\nusername=zhangsan\n学校=实验中学\nuid=1001\ngrade=519\n");
        startApp();
        PersonalInfo info = PersonalInfo.getInstance();
        assertEquals("张三", info.getName());
        assertEquals("zhangsan", info.getUsername());
        assertEquals("实验中学", info.getSchool());
        // The uid comes back as the name-based UUID of the uid text's bytes, here "1001", not as
        // the raw value.
        assertEquals(UUID.nameUUIDFromBytes("1001".getBytes()).toString(), info.getUid());
        assertEquals("初中", info.getGrade());
        assertTrue(info.isLogged());

        final List<Object> heard = new ArrayList<>();
        info.addObserver(new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                heard.add(arg);
            }
        });
        // The second profile changes name, username, uid and grade and drops the school. Only
        // TAG_UID then TAG_GRADE must be heard, in that order.
        writeProfile("realname=李四\nusername=lisi\nuid=1002\ngrade=770\n");
        relaunch();
        assertEquals("高中", info.getGrade());
        assertEquals(UUID.nameUUIDFromBytes("1002".getBytes()).toString(), info.getUid());
        assertEquals(Arrays.<Object>asList(PersonalInfo.TAG_UID, PersonalInfo.TAG_GRADE), heard);
        // Relaunching with an unchanged file sends no further notification.
        relaunch();
        assertEquals(2, heard.size());

        // With the file gone the user is logged out and the grade is empty, and that grade change
        // is the third notification.
        assertTrue(PROFILE.delete());
        relaunch();
        assertFalse(info.isLogged());
        assertEquals("", info.getGrade());
        assertEquals(PersonalInfo.TAG_GRADE, heard.get(2));
    }

    /** The grade id maps to a stage; logged in needs a stage and a real user name. */
    @Test
    public void gradeStagesAndTheLoggedInRule() throws Exception {
        // Pairs of grade id and expected stage. 257 and 259 give 幼儿, 513 and 518 give 小学, 519 and
        // 521 give 初中, and 769 to 772 give 高中. The neighbouring ids 256, 260, 512, 522, 768 and
        // the text "x" give an empty grade.
        String[][] grades = {{"256", ""}, {"257", "幼儿"}, {"259", "幼儿"}, {"260", ""}, {"512", ""}, {"513", "小学"},
                {"518", "小学"}, {"519", "初中"}, {"521", "初中"}, {"522", ""}, {"768", ""}, {"769", "高中"},
                {"771", "高中"}, {"772", "高中"}, {"x", ""}};
        PersonalInfo info = PersonalInfo.getInstance();
        for (String[] g : grades) {
            writeProfile("username=u\ngrade=" + g[0] + "\n");
            info.updatePersonalInfo();
            assertEquals(g[0], g[1], info.getGrade());
            // With username=u fixed, logged in holds exactly when the grade id maps to a stage.
            assertEquals(g[0], !g[1].isEmpty(), info.isLogged());
        }
        // A literal "null" user name, an empty one and a missing key each count as not logged in,
        // even though grade 513 gives a stage.
        for (String user : new String[]{"username=null\n", "username=\n", ""}) {
            writeProfile(user + "grade=513\n");
            info.updatePersonalInfo();
            assertFalse(user, info.isLogged());
        }
    }

    /** Writes the profile as the personal centre does: GBK properties, encrypted. */
    private static void writeProfile(String properties) throws Exception {
        byte[] plain = properties.getBytes("GBK");
        byte[] encrypted = new byte[plain.length];
        // The output buffer is sized to the GBK bytes, so the file written has the same length as
        // the plain properties.
        Encryption.desEncryption(encrypted, plain, EncryptReader.KEY);
        PROFILE.getParentFile().mkdirs();
        Files.write(PROFILE.toPath(), encrypted);
    }

    /** The user comes back to the app from the launcher. */
    private void relaunch() {
        device.launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }
}
