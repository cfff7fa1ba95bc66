// Part of the backend stand-in (stubs/server): book codes (barcode scan), their audio sections, the
// unlocking of a book's solution, and the audio files the sections link to (tones made here).
package server.areas;

import java.io.ByteArrayOutputStream;
import org.json.JSONArray;
import org.json.JSONObject;
import server.Area;
import server.Json;
import server.Request;
import server.Routes;

public final class BarcodeArea implements Area {
    private static final String PATH = "/app/common_services/mode_test_questions.php/";
    private static final String FILES = "/uploads/barcode/";
    /** Length of every tone, in ms. */
    public static final int TONE_MS = 2000;

    @Override
    public void register(Routes routes) {
        routes.path(PATH + "testid_barcode", this::book);
        routes.path(PATH + "enable_solution", this::enableSolution);
        for (String file : new String[]{"conversation.wav", "announcement.wav", "part1.wav", "question1.wav"}) {
            routes.path(FILES + file, this::tone);
        }
        for (String file : new String[]{"question2.mp4", "maths_solution.mp4"}) routes.video(FILES + file);
    }

    private static JSONObject find(Request req, String field, String value) throws Exception {
        JSONArray books = req.data().object("barcode").getJSONArray("books");
        for (int i = 0; i < books.length(); i++) {
            if (books.getJSONObject(i).getString(field).equals(value)) return books.getJSONObject(i);
        }
        return null;
    }

    /** A file of the book as a link, or "" when the entry names none. */
    private static String link(Request req, JSONObject entry, String key) {
        return entry.has(key) ? req.baseUrl() + FILES + entry.optString(key) : "";
    }

    /**
     * What the code (testid) unlocks: a solution video, or the four cards [book, test, audio, writing];
     * the book card is open once this user's solution was enabled.
     */
    private String book(Request req) throws Exception {
        JSONObject book = find(req, "code", req.param("testid"));
        if (book == null) {
            return new JSONObject().put("success", 0).put("error", 1)
                    .put("message", "No book found for the code " + req.param("testid") + ".").toString();
        }
        if (book.has("video")) return Json.ok().put("video_link", link(req, book, "video")).toString();
        String testId = book.getString("test_id");
        boolean unlocked = false;
        for (JSONObject s : req.data().stored("enable_solution")) {
            unlocked |= s.optString("testid").equals(testId) && s.optString("beta_id").equals(req.param("beta_id"));
        }
        JSONArray sections = new JSONArray();
        JSONArray given = book.getJSONArray("sections");
        for (int i = 0; i < given.length(); i++) {
            JSONObject s = given.getJSONObject(i);
            JSONObject out = new JSONObject().put("id", String.valueOf(i + 1)).put("ques_title", s.getString("ques_title"))
                    .put("audio_link", link(req, s, "audio")).put("video_link", link(req, s, "video")).put("html", "")
                    .put("local_track", s.optInt("local_track"));
            if (s.has("main_arr")) {
                JSONArray parts = new JSONArray();
                for (int p = 0; p < s.getJSONArray("main_arr").length(); p++) {
                    JSONObject part = s.getJSONArray("main_arr").getJSONObject(p);
                    JSONArray questions = new JSONArray();
                    for (int q = 0; q < part.getJSONArray("ques_arr").length(); q++) {
                        JSONObject ques = part.getJSONArray("ques_arr").getJSONObject(q);
                        questions.put(new JSONObject().put("id", ques.getString("id")).put("ques", ques.getInt("ques"))
                                .put("audio_link", link(req, ques, "audio")).put("video_link", link(req, ques, "video")));
                    }
                    parts.put(new JSONObject().put("instruction", part.getString("instruction"))
                            .put("audio_link", link(req, part, "audio")).put("video_link", link(req, part, "video"))
                            .put("ques_arr", questions));
                }
                out.put("main_arr", parts);
            }
            sections.put(out);
        }
        JSONArray types = new JSONArray()
                .put(HistoryArea.solution(req.data(), testId).put("type", 0).put("type_name", "Book Solution").put("success", unlocked ? 1 : 0)
                        .put("disabled_message", book.getString("disabled_message")).put("test_id", testId)
                        .put("test_name", book.getString("test_name")))
                .put(new JSONObject().put("type", 1).put("type_name", "Take Test").put("success", 0)
                        .put("disabled_message", "No test comes with this book."))
                .put(new JSONObject().put("type", 2).put("type_name", "Audio").put("success", 1)
                        .put("test_id", testId).put("data", sections))
                .put(new JSONObject().put("type", 3).put("type_name", "Writing Sheets").put("success", 0)
                        .put("disabled_message", "No writing sheets come with this book."));
        return Json.ok().put("test_name", book.getString("test_name")).put("type", types).toString();
    }

    /** Unlocks the solution of a book (testid = its test_id) for a user; kept as an "enable_solution" record. */
    private String enableSolution(Request req) throws Exception {
        if (find(req, "test_id", req.param("testid")) == null) return Json.fail("No such book.");
        req.data().store("enable_solution", req.params());
        return Json.ok().put("message", "The book solution is now unlocked.").toString();
    }

    /** A tone of TONE_MS as WAV: 8 kHz, 8-bit mono, 440 Hz. */
    private String tone(Request req) {
        int rate = 8000, samples = rate * TONE_MS / 1000;
        ByteArrayOutputStream wav = new ByteArrayOutputStream();
        wav.writeBytes("RIFF".getBytes());
        le(wav, 36 + samples, 4);
        wav.writeBytes("WAVEfmt ".getBytes());
        le(wav, 16, 4);
        le(wav, 1, 2);
        le(wav, 1, 2);
        le(wav, rate, 4);
        le(wav, rate, 4);
        le(wav, 1, 2);
        le(wav, 8, 2);
        wav.writeBytes("data".getBytes());
        le(wav, samples, 4);
        for (int i = 0; i < samples; i++) wav.write(128 + (int) (100 * Math.sin(2 * Math.PI * 440 * i / rate)));
        return req.answerBytes(wav.toByteArray(), "audio/wav");
    }

    private static void le(ByteArrayOutputStream out, int value, int bytes) {
        for (int i = 0; i < bytes; i++) out.write(value >> (8 * i));
    }
}
