package apistub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the app's server, api.php (shared/API.md): an HTTP server on a free loopback port
 * that keeps drivers, car models, schools, students and parents' messages in memory and answers
 * every action the app sends from that state. Requests whose check or token is wrong are refused.
 */
public class ApiServer implements HttpHandler {
    private static final String SALT = "YOUR_CHECK_SALT";
    private final SecureRandom random = new SecureRandom();
    private HttpServer http;

    /** The lowest app version still served; older ones get a forced update with versionText. */
    public int minVersion = 1;
    public String versionText = "به تیکو خوش آمدید";
    /** While true, each request is kept but answered with HTTP 503, as by a server that is down. */
    public volatile boolean down;
    public final Map<String, Account> accounts = new LinkedHashMap<>();
    /** The last SMS code sent to each mobile number, as the phone would receive it. */
    public final Map<String, String> sms = new LinkedHashMap<>();
    public final Map<Integer, School> schools = new LinkedHashMap<>();
    public final Map<String, Student> students = new LinkedHashMap<>();
    public final List<JSONObject> requests = new ArrayList<>();
    private JSONArray carModels;

    public static class Account {
        public String oid, email, pw, token = "", mobile, pendingMobile, pendingCode;
        public String fname = "", lname = "", regid;
        public int sex, carModel, rides;
        public final List<String[]> support = new ArrayList<>();
        public final List<double[]> locations = new ArrayList<>();
    }

    public static class School {
        public int id;
        public String name;
        /** Service state per driver (1: running) and the driver's messages to the parents. */
        public final Map<String, Integer> service = new LinkedHashMap<>();
        public final Map<String, List<String>> messages = new LinkedHashMap<>();
    }

    public static class Student {
        public String id, fname, lname, grade, code, driver;
        public int sex, school, ride;
        /** Parents' messages: text, date YYYYMMDD, time HHMM, and 1 once read. */
        public final List<String[]> messages = new ArrayList<>();
    }

    public static ApiServer start() throws IOException, JSONException {
        ApiServer server = new ApiServer();
        server.reset();
        server.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.http.createContext("/", server);
        server.http.start();
        return server;
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/api.php";
    }

    public void stop() {
        http.stop(0);
    }

    /** Back to the seeded state: four car models, three schools and their students. */
    public synchronized void reset() throws JSONException {
        minVersion = 1;
        versionText = "به تیکو خوش آمدید";
        down = false;
        accounts.clear();
        sms.clear();
        schools.clear();
        students.clear();
        requests.clear();
        String[] models = {"پراید", "پژو ۴۰۵", "سمند", "ون"};
        carModels = new JSONArray();
        for (int i = 0; i < models.length; i++) {
            carModels.put(i, new JSONObject().put("id", i + 1).put("name", models[i]));
        }
        String[] names = {"فردوسی", "حافظ", "سعدی"};
        for (int i = 0; i < names.length; i++) {
            School school = new School();
            school.id = i + 1;
            school.name = names[i];
            schools.put(school.id, school);
        }
        addStudent("11", "علی", "رضایی", 0, "سوم", 1, "F1001", "فردا علی به مدرسه نمی آید.", "20261215", "0730");
        addStudent("12", "مریم", "احمدی", 1, "دوم", 1, "F1002", null, null, null);
        addStudent("13", "سارا", "کریمی", 1, "پنجم", 2, "H2001", "لطفا امروز زودتر بیایید.", "20261216", "0645");
        addStudent("14", "رضا", "محمدی", 0, "اول", 3, "S3001", null, null, null);
    }

    private void addStudent(String id, String fname, String lname, int sex, String grade, int school,
                            String code, String message, String date, String time) {
        Student s = new Student();
        s.id = id;
        s.fname = fname;
        s.lname = lname;
        s.sex = sex;
        s.grade = grade;
        s.school = school;
        s.code = code;
        if (message != null) {
            s.messages.add(new String[]{message, date, time, "0"});
        }
        students.put(id, s);
    }

    /** A driver who has signed up and verified a number, as after verifysms. */
    public synchronized Account addDriver(String email, String pw) {
        Account a = newAccount(email, pw);
        a.mobile = "+989120000000";
        a.token = UUID.randomUUID().toString();
        return a;
    }

    /** The last request of that action, or null. */
    public synchronized JSONObject last(String action) {
        for (int i = requests.size() - 1; i >= 0; i--) {
            if (action.equals(requests.get(i).optString("do"))) {
                return requests.get(i);
            }
        }
        return null;
    }

    public synchronized int count(String action) {
        int n = 0;
        for (JSONObject r : requests) {
            if (action.equals(r.optString("do"))) {
                n++;
            }
        }
        return n;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
        }
        JSONObject answer;
        try {
            JSONObject request = new JSONObject(body.toString("UTF-8"));
            synchronized (this) {
                requests.add(request);
                answer = down ? null : answer(request);
            }
        } catch (JSONException e) {
            answer = fail("json");
        }
        if (answer == null) {
            exchange.sendResponseHeaders(503, -1);
            exchange.close();
            return;
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The check the app adds: hash of the sorted letters and digits of the other fields plus the salt. */
    static int check(JSONObject request) throws JSONException {
        JSONObject fields = new JSONObject(request.toString());
        fields.remove("check");
        char[] chars = (fields.toString() + SALT).toCharArray();
        Arrays.sort(chars);
        StringBuilder kept = new StringBuilder();
        for (char c : chars) {
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
                kept.append(c);
            }
        }
        return kept.toString().hashCode();
    }

    private static JSONObject ok(Object msg) throws JSONException {
        return new JSONObject().put("error", 0).put("msg", msg);
    }

    private static JSONObject fail(String msg) {
        try {
            return new JSONObject().put("error", 1).put("msg", msg);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private JSONObject answer(JSONObject r) throws JSONException {
        if (!r.has("check") || r.optInt("check") != check(r)) {
            return fail("check");
        }
        if (!"driver".equals(r.optString("usertype"))) {
            return fail("usertype");
        }
        String action = r.optString("do");
        switch (action) {
            case "version":
                boolean force = r.optInt("version") < minVersion;
                return ok(new JSONObject().put("force", force ? 1 : 0).put("msg", versionText));
            case "register":
            case "login":
                return signIn(action, r);
            case "sendsms":
            case "verifysms":
                return verify(action, r);
        }
        Account a = accounts.get(r.optString("oid"));
        if (a == null || a.token.isEmpty() || !a.token.equals(r.optString("token"))) {
            return fail("token");
        }
        return driverAction(action, a, r);
    }

    private JSONObject signIn(String action, JSONObject r) throws JSONException {
        String email = r.optString("email");
        String type = r.optString("logintype");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[A-Za-z]{2,}")) {
            return fail("notemai1");
        }
        Account a = findEmail(email);
        if ("register".equals(action)) {
            if (a != null) {
                return fail("reg_before");
            }
            if (r.optString("pw").length() < 6) {
                return fail("password");
            }
            a = newAccount(email, r.optString("pw"));
        } else if ("google".equals(type)) {
            if (a == null) {
                a = newAccount(email, r.optString("pw"));
            }
        } else if (a == null) {
            return fail("notemai2");
        } else if (!a.pw.equals(r.optString("pw"))) {
            return fail("password");
        }
        return ok("").put("oid", a.oid);
    }

    private JSONObject verify(String action, JSONObject r) throws JSONException {
        Account a = accounts.get(r.optString("oid"));
        String mobile = r.optString("mobile");
        if (a == null || !mobile.matches("\\+98\\d{10}")) {
            return fail("mobile");
        }
        if ("sendsms".equals(action)) {
            a.pendingMobile = mobile;
            a.pendingCode = String.format("%05d", random.nextInt(100000));
            sms.put(mobile, a.pendingCode);
            return ok("");
        }
        if (!mobile.equals(a.pendingMobile) || !r.optString("code").equals(a.pendingCode)) {
            return fail("code");
        }
        a.mobile = mobile;
        a.pendingCode = null;
        a.token = UUID.randomUUID().toString();
        return ok("").put("token", a.token);
    }

    private JSONObject driverAction(String action, Account a, JSONObject r) throws JSONException {
        switch (action) {
            case "checktoken":
                return ok("");
            case "regid":
                a.regid = r.optString("regid");
                return ok("");
            case "getinfo":
                return ok(new JSONObject().put("fname", a.fname).put("lname", a.lname).put("sex", a.sex));
            case "getcarmodel":
                return ok(carModels);
            case "driverform":
                if (r.optString("fname").isEmpty() || r.optString("lname").isEmpty() || !hasCarModel(r.optInt("carmodel"))) {
                    return fail("form");
                }
                a.fname = r.optString("fname");
                a.lname = r.optString("lname");
                a.sex = r.optInt("sex");
                a.carModel = r.optInt("carmodel");
                return ok("");
            case "point":
                return ok(String.valueOf(a.rides));
            case "support":
                if (r.optString("title").isEmpty() || r.optString("dsc").isEmpty()) {
                    return fail("empty");
                }
                a.support.add(new String[]{r.optString("title"), r.optString("dsc")});
                return ok("");
            case "getall":
                JSONArray all = new JSONArray();
                for (Student s : students.values()) {
                    if (!a.oid.equals(s.driver)) {
                        continue;
                    }
                    for (String[] m : s.messages) {
                        all.put(new JSONObject().put("name", schools.get(s.school).name).put("fname", s.fname)
                                .put("lname", s.lname).put("date", m[1]).put("time", m[2]).put("message", m[0])
                                .put("status", Integer.parseInt(m[3])));
                    }
                }
                return ok(all);
            case "listschool":
                JSONArray list = new JSONArray();
                for (School school : schools.values()) {
                    int unread = 0;
                    for (Student s : studentsOf(a, school.id)) {
                        unread = Math.max(unread, unread(s));
                    }
                    if (!studentsOf(a, school.id).isEmpty()) {
                        Integer status = school.service.get(a.oid);
                        list.put(new JSONObject().put("id", school.id).put("name", school.name)
                                .put("status", status == null ? 0 : status).put("msg", unread));
                    }
                }
                return ok(list);
            case "matchcode":
                return join(a, r.optString("code")) ? ok("") : fail("code");
            case "liststudent":
                JSONArray kids = new JSONArray();
                for (Student s : studentsOf(a, r.optInt("id"))) {
                    kids.put(new JSONObject().put("id", s.id).put("fname", s.fname).put("lname", s.lname)
                            .put("sex", s.sex).put("grade", s.grade).put("status", s.ride).put("msg", unread(s)));
                }
                return ok(kids);
            case "sendmsg":
            case "service":
                School school = schools.get(r.optInt("id"));
                if (school == null || studentsOf(a, school.id).isEmpty()) {
                    return fail("school");
                }
                if ("service".equals(action)) {
                    school.service.put(a.oid, r.optInt("status") == 1 ? 1 : 0);
                    return ok("");
                }
                if (!school.messages.containsKey(a.oid)) {
                    school.messages.put(a.oid, new ArrayList<String>());
                }
                List<String> sent = school.messages.get(a.oid);
                if (!"delete".equals(r.optString("text"))) {
                    sent.add(r.optString("text"));
                } else if (sent.isEmpty()) {
                    return fail("nomessage");
                } else {
                    sent.remove(sent.size() - 1);
                }
                return ok("");
            case "setride":
                Student s = students.get(r.optString("id"));
                int status = r.optInt("status");
                if (s == null || !a.oid.equals(s.driver) || status < 1 || status > 4) {
                    return fail("ride");
                }
                s.ride = status;
                a.rides += status % 2 == 1 ? 1 : -1;
                return ok("");
            case "getmsg":
            case "readmsg":
                Student st = students.get(r.optString("id"));
                if (st == null || !a.oid.equals(st.driver)) {
                    return fail("student");
                }
                JSONArray texts = new JSONArray();
                for (String[] m : st.messages) {
                    texts.put(new JSONObject().put("message", m[0]));
                    if ("readmsg".equals(action)) {
                        m[3] = "1";
                    }
                }
                return ok(texts);
            case "setlocation":
                a.locations.add(new double[]{r.optDouble("lat"), r.optDouble("lng")});
                return ok("");
            default:
                return fail("do");
        }
    }

    /** matchcode: the student with that code joins this driver. */
    public synchronized boolean join(Account a, String code) {
        for (Student s : students.values()) {
            if (s.code.equalsIgnoreCase(code) && (s.driver == null || s.driver.equals(a.oid))) {
                s.driver = a.oid;
                return true;
            }
        }
        return false;
    }

    /** The students of that school who ride with this driver. */
    private List<Student> studentsOf(Account a, int school) {
        List<Student> riders = new ArrayList<>();
        for (Student s : students.values()) {
            if (s.school == school && a.oid.equals(s.driver)) {
                riders.add(s);
            }
        }
        return riders;
    }

    private static int unread(Student s) {
        for (String[] m : s.messages) {
            if ("0".equals(m[3])) {
                return 1;
            }
        }
        return 0;
    }

    private boolean hasCarModel(int id) throws JSONException {
        for (int i = 0; i < carModels.length(); i++) {
            if (carModels.getJSONObject(i).getInt("id") == id) {
                return true;
            }
        }
        return false;
    }

    private Account findEmail(String email) {
        for (Account a : accounts.values()) {
            if (a.email.equalsIgnoreCase(email)) {
                return a;
            }
        }
        return null;
    }

    private Account newAccount(String email, String pw) {
        Account a = new Account();
        a.oid = String.valueOf(100 + accounts.size() + 1);
        a.email = email;
        a.pw = pw;
        accounts.put(a.oid, a);
        return a;
    }
}
