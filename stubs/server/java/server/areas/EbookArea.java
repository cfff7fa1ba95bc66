// Part of the backend stand-in (stubs/server): e-book sets, the user's study material and the files they link to.
package server.areas;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;
import server.Area;
import server.Json;
import server.Request;
import server.Routes;

public final class EbookArea implements Area {
    private static final String FILES = "/uploads/ebook/";

    @Override
    public void register(Routes routes) {
        routes.action("get_ebook_sets", this::ebookSets);
        // Ebook posts its action to the same script with a trailing slash, which PHP serves alike.
        routes.path(Routes.ACTION_PATH + "/", this::ebookSets);
        routes.action("assigned_test_materiel", this::studyMaterial);
        for (String file : new String[]{"algebra.pdf", "grammar.pdf", "notes.pdf"}) {
            routes.path(FILES + file, this::pdf);
        }
        routes.video(FILES + "lesson.mp4");
    }

    /** The user record whose user_id or beta_id (what the app stores as user_id) is given, or null. */
    static JSONObject user(Request req, String id) {
        JSONObject user = req.data().find("users", "beta_id", id);
        return user != null ? user : req.data().find("users", "user_id", id);
    }

    /** The sets of the user's client; each set's books go as a JSON text in ebooks_list, links made absolute. */
    private String ebookSets(Request req) throws Exception {
        JSONObject user = user(req, req.param("userid"));
        JSONArray out = new JSONArray();
        JSONArray sets = req.data().object("ebook").getJSONArray("sets");
        for (int i = 0; user != null && i < sets.length(); i++) {
            JSONObject set = sets.getJSONObject(i);
            if (!set.getString("client_id").equals(user.getString("client_id"))) continue;
            JSONArray books = new JSONArray();
            for (int b = 0; b < set.getJSONArray("books").length(); b++) {
                JSONObject book = set.getJSONArray("books").getJSONObject(b);
                books.put(new JSONObject().put("book_name", book.getString("book_name"))
                        .put("cover_img", book.getString("cover_img"))
                        .put("book_link", req.baseUrl() + FILES + book.getString("book_link")));
            }
            out.put(new JSONObject().put("set_id", set.getString("set_id")).put("set_name", set.getString("set_name"))
                    .put("ebooks_list", books.toString()));
        }
        return out.length() == 0 ? Json.fail("No e-books found") : Json.ok().put("data", out).toString();
    }

    /** The material assigned to user_id, links made absolute. */
    private String studyMaterial(Request req) throws Exception {
        JSONArray out = new JSONArray();
        JSONArray all = req.data().object("ebook").getJSONArray("study_material");
        for (int i = 0; i < all.length(); i++) {
            JSONObject m = all.getJSONObject(i);
            if (!m.getJSONArray("user_ids").toString().contains(JSONObject.quote(req.param("user_id")))) continue;
            JSONObject item = Json.copy(m, new JSONObject(), "material_name", "start_date", "end_date", "type", "status");
            out.put(item.put("material_link", req.baseUrl() + FILES + m.getString("material_link")));
        }
        return out.length() == 0 ? Json.fail("No study material assigned") : Json.ok().put("study_material", out).toString();
    }

    /** A one-page PDF naming the file asked for; each fetch is kept as an "ebook_download" record. */
    private String pdf(Request req) throws Exception {
        req.data().store("ebook_download", Map.of("path", req.path(), "beta_idd", req.param("beta_idd")));
        String text = "BT /F1 18 Tf 72 720 Td (" + req.path().substring(FILES.length()) + ") Tj ET";
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 6\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int start = pdf.length();
        pdf.append(xref).append("trailer\n<< /Size 6 /Root 1 0 R >>\nstartxref\n").append(start).append("\n%%EOF\n");
        return req.answerBytes(pdf.toString().getBytes(StandardCharsets.US_ASCII), "application/pdf");
    }
}
