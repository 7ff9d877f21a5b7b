/*
 * Orders strings such as grade and subject names with a comparator. compare first ranks the five
 * level prefixes: strings with none of them come first, then 大学, 高中, 初中, 小学, and 幼儿 last. Strings
 * in the same group go to myCompare, which walks both strings character by character and ranks
 * each character by its position in table, where an earlier position sorts later.
 */
package com.dralatro.famousteachervideo.helper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

//这里是进行排序
public class PinyinComparator implements Comparator<Object> {

    //顺序表，字符的先后由添加的次序决定
    List<String> table = new ArrayList<String>();
    public static final int BIG = 1; //如果前一个字符大于后一个字符，则返回1
    public static final int SMALL = -1;
    public static final int EQUAL = 0;

    /**
     * table is a fresh instance list, so it is always empty here and is filled once per
     * comparator; the order of the add calls is the ranking.
     */
    public PinyinComparator() {
        if (table.isEmpty()) {
            table.add(YOUNG);
            table.add(GRADE);
            table.add(MIDDLE);
            table.add(HIGH);
            table.add(COLLEGE);

            table.add("幼");
            table.add("一");
            table.add("二");
            table.add("三");
            table.add("四");
            table.add("五");
            table.add("六");
            table.add("七");
            table.add("八");
            table.add("九");

            table.add("初");
            table.add("高");
            table.add("大");

            table.add("语");
            table.add("数");
            table.add("英");
            table.add("物");
            table.add("化");
            table.add("生");
            table.add("政");
            table.add("历");
            table.add("地");
            table.add("科");

        }
    }
    static final String YOUNG = "幼儿";  //小学之前
    static final String GRADE = "小学";
    static final String MIDDLE = "初中";
    static final String HIGH = "高中";
    static final String COLLEGE = "大学";

    int myCompare(String o1, String o2) {
        int i = 0,j = 0;
        int tmpIndex1, tmpIndex2;
        // Walks both strings in step and stops at the end of the shorter one; i and j always move
        // together.
        for (; i < o1.length()&j < o2.length(); i++,j++) {
            tmpIndex1 = table.indexOf(o1.substring(i,i+1));
            tmpIndex2 = table.indexOf(o2.substring(j, j+1));
            if(tmpIndex1 == tmpIndex2&&tmpIndex1>=0){
                continue;//如果前面其中一个字符串和table中一致那么直接跳过
            }
            if (tmpIndex1 <0&&tmpIndex2 < 0){
                // Neither character is in the table, so the rest of both strings is compared
                // naturally. The result is then negated, so the natural order is reversed and
                // equal tails still give 0.
                tmpIndex1 =  o1.substring(i).compareTo(o2.substring(j));//有可能只是前面几个字符的不一致，那么后面字段我们也要表现出不一样，这里和排除法有点差别
                //排除法：如果第一个table中的索引在后，table中另外一个字段在前，则本字段为小，反之则反
                return -tmpIndex1;
            }
            // An earlier table position gives BIG, so that string sorts after. Example: for 一年级 vs
            // 三年级, 一 is at index 6 and 三 at index 8, so the result is BIG and 三年级 comes first. A
            // character missing from the table has index -1 and sorts after any listed one.
            return tmpIndex1<tmpIndex2? BIG:SMALL;
        }
        // Reached when one string is a prefix of the other or both are equal; natural order then
        // puts the shorter one first.
        return o1.compareTo(o2);
    }

    @Override
    public int compare(Object object1, Object object2) {
        String o1 = object1.toString();
        String o2 = object2.toString();

        // Each branch returns SMALL when o2 has a prefix listed before o1's in table, myCompare
        // when both have the same prefix, and BIG otherwise.
        if(o1.startsWith(YOUNG)){
            if(o2.startsWith(YOUNG)){
                return myCompare(o1,o2);
            }else{
                return BIG;
            }
        }else if(o1.startsWith(GRADE)){
            if(o2.startsWith(YOUNG))
                return SMALL;
            else if(o2.startsWith(GRADE))
                return myCompare(o1,o2);
            return BIG;
        }else if (o1.startsWith(MIDDLE)){
            if(o2.startsWith(YOUNG)||o2.startsWith(GRADE))
                return SMALL;
            else if (o2.startsWith(MIDDLE)) {
                return myCompare(o1,o2);
            }
            return BIG;
        }else if(o1.startsWith(HIGH)){
            if(o2.startsWith(YOUNG)||o2.startsWith(GRADE)||o2.startsWith(MIDDLE))
                return SMALL;
            else if (o2.startsWith(HIGH)) {
                return myCompare(o1,o2);
            }
            return BIG;
        }else if(o1.startsWith(COLLEGE)) {
            if(o2.startsWith(YOUNG)||o2.startsWith(GRADE)||o2.startsWith(MIDDLE)||o2.startsWith(HIGH))
                return SMALL;
            else if (o2.startsWith(COLLEGE)) {
                return myCompare(o1,o2);
            }
            return BIG;
        }
        //转入这里说明要转为自行判断了
        if(o2.startsWith(YOUNG)||o2.startsWith(GRADE)||o2.startsWith(MIDDLE)||o2.startsWith(HIGH)||o2.startsWith(COLLEGE))
            return SMALL;
        // Neither string has a level prefix, so only the character ranking decides.
        return myCompare(o1,o2);

    }
}
