/*
 * Checks how SurveyLogic picks the point that follows an answer, from a list of SurveyPointLogic
 * rules. Each rule is built from a list of answer ids, an answered-or-empty flag and the id of the
 * point it leads to. Choice questions match on answer ids and text or date questions on whether
 * they were answered, and null means no rule applies.
 */
package de.torralix.fleetbutler.discovery;

import com.talsano.surveys.entities.survey.questions.question.SurveyPointLogic;
import com.talsano.surveys.logic.SurveyLogic;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * The branching of the in-app surveys (job 31): the point an answer leads to, or null for the
 * point that follows in the survey.
 */
public class SurveyBranchingTest {
    private final SurveyLogic logic = new SurveyLogic();

    @Test
    public void aChoiceGoesWhereTheFirstRuleWithOneOfItsAnswersLeads() {
        List<SurveyPointLogic> rules = List.of(
                new SurveyPointLogic(List.of(133L, 134L), null, 15L),
                new SurveyPointLogic(List.of(134L, 135L), null, 16L),
                new SurveyPointLogic(List.of(), null, 17L));

        // 134 is in both of the first two rules; the first rule wins, giving 15.
        assertEquals(Long.valueOf(15), logic.getRangeQuestionNextPointId(134L, rules));
        assertEquals(Long.valueOf(16), logic.getRangeQuestionNextPointId(135L, rules));
        // 131 is in neither of the first two rules, and the rule with an empty answer list matches
        // any choice, giving 17.
        assertEquals(Long.valueOf(17), logic.getRangeQuestionNextPointId(131L, rules)); // any choice
        // With no catch-all rule, a missing answer leads nowhere.
        assertNull(logic.getRangeQuestionNextPointId(null, rules.subList(0, 2)));
        // 121 matches no rule and 135 matches the second, so the multiple choice goes to 16.
        assertEquals(Long.valueOf(16), logic.getMultipleQuestionNextPointId(List.of(121L, 135L), rules));
        // Without the catch-all rule, an unmatched choice gives null.
        assertNull(logic.getMultipleQuestionNextPointId(List.of(121L), rules.subList(0, 2)));
    }

    @Test
    public void aTextOrDateGoesWhereTheRuleForAnsweredOrLeftEmptyLeads() {
        List<SurveyPointLogic> rules = List.of(new SurveyPointLogic(List.of(), false, 20L), new SurveyPointLogic(List.of(), true, 21L));

        // A text of blanks counts as left empty, so the false rule leads to 20.
        assertEquals(Long.valueOf(20), logic.getTextQuestionNextPointId("  ", rules));
        assertEquals(Long.valueOf(21), logic.getTextQuestionNextPointId("More cars", rules));
        // A missing date counts as left empty too.
        assertEquals(Long.valueOf(20), logic.getDateQuestionNextPointId(null, rules));
        assertEquals(Long.valueOf(21), logic.getDateQuestionNextPointId("2026-08-01", rules));
        // With only the left-empty rule, an answered text gives null.
        assertNull(logic.getTextQuestionNextPointId("More cars", rules.subList(0, 1)));
    }
}
