/*
 * Builds fixed lists of feedback choices, one list per rating tier, where each choice is a Badge
 * made by createOption with an id, a label, the tier number (5, 4 or 3) and a parent of 0. Each
 * call builds a new list and new Badge objects, so changes a caller makes to one list do not show
 * up in later calls.
 */
package com.symeVex.android.lspPrep.analytics;

import com.symeVex.android.lspPrep.model.Badge;

import java.util.ArrayList;
import java.util.List;

public class FeedbackOptions {
    /**
     * Maps its arguments onto the Badge setters as written: id goes to setCount, level to
     * setLegacyRank and parent to setLegacyLevel. Every option starts with enabled set to false.
     */
    private static Badge createOption(int id, String label, int level, int parent) {
        Badge item = new Badge();
        item.setCount(id);
        item.setLabel(label);
        item.setLegacyRank(level);
        item.setLegacyLevel(parent);
        item.setEnabled(false);
        return item;
    }

    public static List<Badge> getPositiveFeedback() {
        List<Badge> optionList = new ArrayList<Badge>();
        optionList.add(createOption(27, "Great Questions", 5, 0));
        optionList.add(createOption(28, "Great Interface", 5, 0));
        optionList.add(createOption(29, "Test Relevant for Exam", 5, 0));
        return optionList;
    }

    /**
     * Options for tier 4, with ids 20 to 23. Their labels ask for improvement, where tier 5
     * praises.
     */
    public static List<Badge> getGoodFeedback() {
        List<Badge> optionList = new ArrayList<Badge>();
        optionList.add(createOption(20, "Test Pattern/Question Types need updating", 4, 0));
        optionList.add(createOption(21, "User Interface needs to be more friendly", 4, 0));
        optionList.add(createOption(22, "Question Quality needs improvement", 4, 0));
        optionList.add(createOption(23, "Technical Glitches need to be taken care of", 4, 0));
        return optionList;
    }

    /**
     * Options for tier 3, with ids 12 to 15. Together with tiers 5 and 4, no id repeats across the
     * three lists.
     */
    public static List<Badge> getAverageFeedback() {
        List<Badge> optionList = new ArrayList<Badge>();
        optionList.add(createOption(12, "Irrelevant Test Pattern/Question Type", 3, 0));
        optionList.add(createOption(13, "User Interface Not Friendly", 3, 0));
        optionList.add(createOption(14, "Errors in Questions", 3, 0));
        optionList.add(createOption(15, "Technical Issues", 3, 0));
        return optionList;
    }
}
