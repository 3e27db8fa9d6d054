/*
 * Talks to the survey service over HTTP with JSON bodies. fetchSurveys sends the traits as query
 * parameters and parses the reply into Survey objects, and sendResponse posts the answers to one
 * survey. Both go through request, which joins the service URL and path, sets the timeouts, and
 * throws IOException for any status outside 2xx. Parsing is strict for required fields such as
 * ids, titles, point types and theme colors, which throw when absent, and lenient elsewhere, where
 * missing arrays become empty lists and missing strings become null.
 */
package com.talsano.surveys.infrastructure.network

import android.graphics.Color
import com.talsano.surveys.answers.SurveyPointAnswer
import com.talsano.surveys.entities.survey.EventTrigger
import com.talsano.surveys.entities.survey.EventTriggerRelation
import com.talsano.surveys.entities.survey.Survey
import com.talsano.surveys.entities.survey.SurveyMessages
import com.talsano.surveys.entities.survey.questions.question.QuestionPointAnswer
import com.talsano.surveys.entities.survey.questions.question.SurveyPointLogic
import com.talsano.surveys.entities.survey.questions.question.SurveyQuestionSurveyPoint
import com.talsano.surveys.entities.survey.questions.question.date.SurveyPointDateSettings
import com.talsano.surveys.entities.survey.questions.question.multiple.SurveyPointMultipleSettings
import com.talsano.surveys.entities.survey.questions.question.rating.csat.SurveyPointCsatSettings
import com.talsano.surveys.entities.survey.questions.question.rating.shape.SurveyPointShapeSettings
import com.talsano.surveys.entities.survey.questions.question.text.SurveyPointTextSettings
import com.talsano.surveys.entities.survey.theme.MicroColorScheme
import com.talsano.surveys.entities.survey.theme.SurveyThemeSettings
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/**
 * The survey service's API: the surveys offered to a respondent, and the answers they gave. Calls
 * block, so they run off the main thread.
 */
internal class SurveyServiceClient(private val serviceUrl: String) {

    /**
     * The surveys the service offers to the respondent with these traits.
     */
    fun fetchSurveys(traits: Map<String, String>): List<Survey> {
        // Each key and value is URL-encoded, so the trait plan = "a b" becomes plan=a+b; with no
        // traits the query is empty and the path ends in "?".
        val query = traits.entries.joinToString("&") { (key, value) -> encode(key) + "=" + encode(value) }
        // The reply must be an object with a surveys array; any other shape throws JSONException.
        val surveys = JSONObject(request("GET", "v1/surveys?$query", null)).getJSONArray("surveys")
        // One malformed survey makes the whole call throw rather than being skipped.
        return List(surveys.length()) { parseSurvey(surveys.getJSONObject(it)) }
    }

    /**
     * Sends the answers given to a survey; [finished] tells whether the respondent reached its end.
     */
    fun sendResponse(surveyId: Long, traits: Map<String, String>, answers: List<SurveyPointAnswer>, finished: Boolean) {
        // A null content is sent as JSON null so the key is always present, because put with a
        // null value removes the key instead.
        val body = JSONObject()
            .put("traits", JSONObject(traits))
            .put("finished", finished)
            .put("answers", JSONArray(answers.map { answer ->
                JSONObject()
                    .put("pointId", answer.pointId)
                    .put("type", answer.type)
                    .put("content", answer.content ?: JSONObject.NULL)
                    .put("answerIds", JSONArray(answer.answerIds))
                    .put("answers", JSONArray(answer.answers))
            }))
        // The response body is read but not used; only a non-2xx status is reported, as an
        // IOException.
        request("POST", "v1/surveys/$surveyId/responses", body.toString())
    }

    private fun request(method: String, path: String, body: String?): String {
        // trimEnd keeps exactly one slash between the service URL and the path, whether or not the
        // URL ends in a slash.
        val connection = URL(serviceUrl.trimEnd('/') + "/" + path).openConnection() as HttpURLConnection
        try {
            connection.requestMethod = method
            connection.connectTimeout = TIMEOUT_MS
            connection.readTimeout = TIMEOUT_MS
            if (body != null) {
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/json")
                // toByteArray encodes the body as UTF-8.
                connection.outputStream.use { it.write(body.toByteArray()) }
            }
            // Any status outside 200 to 299, such as 404 or 500, ends here as an IOException
            // naming the method, path and code.
            if (connection.responseCode !in 200..299) {
                throw IOException("$method $path: HTTP ${connection.responseCode}")
            }
            return connection.inputStream.bufferedReader().use { it.readText() }
        } finally {
            // Runs on success and on every throw, so each request releases its connection.
            connection.disconnect()
        }
    }

    private fun parseSurvey(json: JSONObject): Survey {
        // The theme and its three colors are required; Color.parseColor throws
        // IllegalArgumentException for a color string it cannot read.
        val theme = json.getJSONObject("theme")
        // A missing messages object is replaced by an empty one, so both texts become null.
        val messages = json.optJSONObject("messages") ?: JSONObject()
        return Survey(
            id = json.getLong("id"),
            points = json.getJSONArray("points").map(::parsePoint),
            eventTriggers = json.optJSONArray("eventTriggers").map(::parseEventTrigger),
            screenTriggers = json.optJSONArray("screenTriggers").map { it.toString() },
            isFullScreen = json.optBoolean("fullScreen"),
            showProgressBar = json.optBoolean("showProgressBar", true),
            hideFooter = json.optBoolean("hideFooter"),
            poweredByUrl = json.stringOrNull("poweredByUrl"),
            themeSettings = SurveyThemeSettings(
                MicroColorScheme(
                    answer = Color.parseColor(theme.getString("answer")),
                    question = Color.parseColor(theme.getString("question")),
                    background = Color.parseColor(theme.getString("background")),
                ),
                theme.stringOrNull("logoUrl"),
            ),
            messages = SurveyMessages(messages.stringOrNull("submitText"), messages.stringOrNull("inputTextPlaceholder")),
        )
    }

    /**
     * Takes Any because the array helper passes raw elements; the cast throws for an entry that is
     * not an object.
     */
    private fun parseEventTrigger(json: Any): EventTrigger {
        json as JSONObject
        val properties = json.optJSONObject("properties") ?: JSONObject()
        return EventTrigger(
            json.getString("name"),
            properties.keys().asSequence().associateWith { properties.getString(it) },
            EventTriggerRelation.valueOf(json.optString("relation", EventTriggerRelation.AND.name)),
        )
    }

    private fun parsePoint(json: Any): SurveyQuestionSurveyPoint {
        json as JSONObject
        // Settings are optional, and without them the logic is null.
        val settings = json.optJSONObject("settings") ?: JSONObject()
        // The safe call keeps a missing logic array as null, apart from an empty array, which
        // gives an empty list.
        val logic = settings.optJSONArray("logic")?.map(::parseLogic)
        return SurveyQuestionSurveyPoint(
            id = json.getLong("id"),
            title = json.getString("title"),
            description = json.stringOrNull("description"),
            isMandatory = json.optBoolean("mandatory"),
            answers = json.optJSONArray("answers").map {
                it as JSONObject
                QuestionPointAnswer(it.getLong("id"), it.stringOrNull("possibleAnswer"), it.optBoolean("addingComment"))
            },
            settings = when (val type = json.getString("type")) {
                "date" -> SurveyPointDateSettings(logic, settings.optBoolean("addComment"), settings.stringOrNull("commentLabel"))
                "text" -> SurveyPointTextSettings(logic)
                "multiple" -> SurveyPointMultipleSettings(logic)
                "csat" -> SurveyPointCsatSettings(logic)
                "shape" -> SurveyPointShapeSettings(
                    logic, settings.stringOrNull("shape"), settings.stringOrNull("leftText"), settings.stringOrNull("rightText"),
                )
                else -> throw JSONException("Unknown point type $type")
            },
        )
    }

    private fun parseLogic(json: Any): SurveyPointLogic {
        json as JSONObject
        return SurveyPointLogic(
            json.optJSONArray("answerIds").map { (it as Number).toLong() },
            if (json.isNull("answered")) null else json.getBoolean("answered"),
            json.getLong("nextPointId"),
        )
    }

    /**
     * A missing array counts as empty.
     */
    private fun <T> JSONArray?.map(transform: (Any) -> T): List<T> =
        if (this == null) emptyList() else List(length()) { transform(get(it)) }

    /**
     * isNull is true for a missing key and for JSON null, so both give null; any other value is
     * read with getString.
     */
    private fun JSONObject.stringOrNull(name: String): String? = if (isNull(name)) null else getString(name)

    /**
     * Form encoding: spaces become + and other characters outside the safe set become UTF-8
     * percent escapes.
     */
    private fun encode(value: String): String = URLEncoder.encode(value, "UTF-8")

    private companion object {
        // Milliseconds, used for both the connect and the read timeout of each request, so a
        // silent server fails the call instead of blocking the calling thread indefinitely.
        const val TIMEOUT_MS = 15_000
    }
}
