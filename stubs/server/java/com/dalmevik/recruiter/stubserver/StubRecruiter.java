/*
 * Stand-in for the recruiter API, part of the stand-in server (StubServer): interviews,
 * applications, answers, scores, votes, comments, reviewers and invitations on the seeded state.
 */
package com.dalmevik.recruiter.stubserver;

import static com.dalmevik.recruiter.stubserver.StubServer.ago;
import static com.dalmevik.recruiter.stubserver.StubServer.error;
import static com.dalmevik.recruiter.stubserver.StubServer.find;
import static com.dalmevik.recruiter.stubserver.StubServer.form;
import static com.dalmevik.recruiter.stubserver.StubServer.isEmail;
import static com.dalmevik.recruiter.stubserver.StubServer.json;
import static com.dalmevik.recruiter.stubserver.StubServer.link;
import static com.dalmevik.recruiter.stubserver.StubServer.nextId;
import static com.dalmevik.recruiter.stubserver.StubServer.notFound;
import static com.dalmevik.recruiter.stubserver.StubServer.now;
import static com.dalmevik.recruiter.stubserver.StubServer.obj;
import static com.dalmevik.recruiter.stubserver.StubServer.person;
import static com.dalmevik.recruiter.stubserver.StubServer.state;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The recruiter API of the stub server, for the organization and team named in the credentials
 * (see StubServer.authenticate). Paths, on https://recruiter-api.ENV:
 * <pre>
 *   GET  /                                   links: dalmevik:interviews, dalmevik:applications{?page},
 *                                            dalmevik:application{/id}, self
 *   GET  /interviews[?page=N]                the team's interviews, with count
 *   GET  /interviews/ID/applications[?page=N]   POST {"candidate":{...}} invites a candidate
 *   GET  /applications[?page=N]              completed applications, newest first, 5 a page
 *   GET  /applications/ID                    marks it seen
 *   GET  /applications/ID/answers | /questions
 *   PUT      /applications/ID/evaluation     score_value, score_index (0 clears a score)
 *   POST     /applications/ID/hiring-status  hiring_status
 *   GET|POST /applications/ID/votes          POST status; PUT /votes/ID status
 *   GET|POST /applications/ID/comments       POST text; GET has Allow: POST when the role may comment
 *   GET|POST /applications/ID/reviewers      POST email
 *   GET  /thumbnails/ID.png, /videos/ID-N.mp4   (no credentials, like the app's media downloads)
 * </pre>
 * The links of an application follow the caller's role: hiring-status and reviewers only for those
 * who may hire and share, votes "allow" POST for voters, interview applications "allow" POST for
 * those who may invite. No path here contains "user".
 */
final class StubRecruiter {

    /**
     * Items per page in page(). Page N covers indices (N-1)*5 up to, but not including, N*5; for
     * example, page 2 of 12 items is indices 5 to 9.
     */
    private static final int PAGE_SIZE = 5;
    /**
     * The only values hiring-status POST accepts. A missing field reaches contains() as null and
     * is rejected with 422 like any other value.
     */
    private static final List<String> HIRING_STATUSES = Arrays.asList("pending", "approved", "dismissed", "hired");
    /**
     * The same list checks both new votes (castVote) and changed ones (changeVote).
     */
    private static final List<String> VOTE_STATUSES = Arrays.asList("recommended", "neutral", "not recommended");

    /**
     * Turns one stored item into its response form. It exists instead of
     * java.util.function.Function because the lambdas passed from route may throw JSONException.
     */
    private interface ToJson {
        JSONObject of(JSONObject item) throws JSONException;
    }

    private StubRecruiter() {
    }

    /**
     * Dispatches one request by path and method. Media paths are checked before
     * StubServer.authenticate is called. Everything else needs a Caller, whose organization, team,
     * role and user scope every lookup below, and a refusal from authenticate is returned
     * unchanged. Anything not matched ends in notFound.
     */
    static StubServer.Response route(StubServer.Request request) throws Exception {
        String path = request.path;
        // Group 1 is the kind, group 2 the application id (\w excludes the hyphen), group 3 the
        // optional answer number and group 4 the extension; for example, /videos/a7-2.mp4 gives
        // a7, 2 and mp4. Whether kind, number and extension fit together is checked in media().
        Matcher media = Pattern.compile("/(thumbnails|videos)/(\\w+)(?:-(\\d+))?\\.(png|mp4)").matcher(path);
        // A media path requested with any method other than GET goes on through authentication and
        // ends in notFound, because "thumbnails" and "videos" match no branch below.
        if (media.matches() && request.is("GET"))
            return media(media);

        StubServer.Caller caller = StubServer.authenticate(request, true);
        if (caller.refusal != null)
            return caller.refusal;
        String base = request.base;
        if (path.equals("/") && request.is("GET"))
            return json(200, root(base, caller));
        // The lambdas capture base and caller, so page() renders each item with this caller's
        // role-dependent links.
        if (path.equals("/interviews") && request.is("GET"))
            return json(200, page(request, interviews(caller), "dalmevik:interview", i -> interview(base, caller, i)));
        if (path.equals("/applications") && request.is("GET"))
            return json(200, page(request, applications(caller, null), "dalmevik:application", a -> application(base, caller, a)));

        // For example, "/applications/7/votes" splits into "", "applications", "7", "votes". A
        // trailing slash adds nothing, since split drops trailing empty strings, so
        // "/applications/" falls through to notFound.
        String[] parts = path.split("/");
        if (parts.length >= 3 && parts[1].equals("interviews")) {
            // Only interviews of the caller's team are searched, so another team's interview gives
            // the same 404 as an unknown id. Any method other than POST lists the applications.
            JSONObject interview = byId(interviews(caller), parts[2]);
            if (interview == null || parts.length != 4 || !parts[3].equals("applications"))
                return notFound();
            if (request.is("POST"))
                return invite(request, caller, interview);
            return json(200, page(request, applications(caller, parts[2]), "dalmevik:application", a -> application(base, caller, a)));
        }
        if (parts.length >= 3 && parts[1].equals("applications")) {
            // Only the team's completed applications are searched, so an application without
            // completed_at gives 404 here. A fifth path segment or more also gives 404.
            JSONObject application = byId(applications(caller, null), parts[2]);
            if (application == null || parts.length > 4)
                return notFound();
            if (parts.length == 3) {
                // This sets seen in the shared state, so later interview listings no longer count
                // the application as unseen.
                application.put("seen", true);
                return json(200, application(base, caller, application));
            }
            return applicationPart(request, caller, application, parts[3]);
        }
        // Vote self links point to /votes/ID at the API root, so changeVote has to find the vote
        // among all of the team's applications.
        if (parts.length == 3 && parts[1].equals("votes") && request.is("PUT"))
            return changeVote(request, caller, parts[2]);
        return notFound();
    }

    /**
     * Serves media for any application in the whole state, since there is no caller here to scope
     * it. A thumbnail is a solid PNG whose hue comes from the candidate's full name; floorMod
     * keeps a negative hashCode in 0 to 359, so a hash of -10 gives hue 350/360 and a name always
     * gives the same color. /videos/ID.mp4 without a number and /thumbnails/ID-1.png both give
     * 404.
     */
    private static StubServer.Response media(Matcher media) throws Exception {
        JSONObject application = find(state.getJSONArray("applications"), "id", media.group(2));
        if (application == null)
            return notFound();
        if (media.group(1).equals("thumbnails") && media.group(3) == null && media.group(4).equals("png")) {
            JSONObject candidate = application.getJSONObject("candidate");
            float hue = Math.floorMod((candidate.getString("first_name") + candidate.getString("last_name")).hashCode(), 360) / 360f;
            return new StubServer.Response(200, "image/png", StubServer.png(Color.getHSBColor(hue, 0.55f, 0.8f)));
        }
        if (media.group(1).equals("videos") && media.group(3) != null && media.group(4).equals("mp4"))
            return new StubServer.Response(200, "video/mp4", StubServer.video(media.group(2) + "-" + media.group(3)));
        return notFound();
    }

    /**
     * The applications links are URI templates, marked templated, for the client to expand with a
     * page or an id. The caller's role travels inside the embedded team.
     */
    private static JSONObject root(String base, StubServer.Caller caller) throws JSONException {
        return obj("id", caller.organization.getString("id"), "name", caller.organization.getString("name"),
                "_links", obj("self", link(base),
                        "dalmevik:interviews", link(base + "/interviews"),
                        "dalmevik:applications", obj("href", base + "/applications{?page}", "templated", true),
                        "dalmevik:application", obj("href", base + "/applications{/id}", "templated", true)),
                "_embedded", obj("dalmevik:team", obj("id", caller.team.getString("id"),
                        "name", caller.team.getString("name"), "user_role", caller.role)));
    }

    /**
     * Pages are 1-based: a missing, non-numeric, overflowing or below-1 page becomes 1. A page
     * past the end embeds nothing but still reports the full count. With 12 items, page 2 embeds
     * indices 5 to 9, links next to 3 (because 10 is less than 12) and previous to 1; page 3 holds
     * indices 10 and 11 and has no next.
     */
    private static JSONObject page(StubServer.Request request, List<JSONObject> items, String name, ToJson toJson)
            throws JSONException {
        int page;
        try {
            page = Math.max(1, Integer.parseInt(request.query.getOrDefault("page", "1")));
        } catch (NumberFormatException e) {
            page = 1;
        }
        // The links carry only the page parameter; other query parameters of the request are
        // dropped.
        String self = request.base + request.path + "?page=";
        JSONArray embedded = new JSONArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(items.size(), page * PAGE_SIZE); i++)
            embedded.put(toJson.of(items.get(i)));
        JSONObject links = obj("self", link(self + page));
        if (page * PAGE_SIZE < items.size())
            links.put("next", link(self + (page + 1)));
        if (page > 1)
            links.put("previous", link(self + (page - 1)));
        return obj("count", items.size(), "_links", links, "_embedded", obj(name, embedded));
    }

    /**
     * Filters the stored interviews down to those whose team field equals the caller's team id,
     * keeping stored order.
     */
    private static List<JSONObject> interviews(StubServer.Caller caller) throws JSONException {
        List<JSONObject> interviews = new ArrayList<>();
        JSONArray all = state.getJSONArray("interviews");
        for (int i = 0; i < all.length(); i++)
            if (all.getJSONObject(i).getString("team").equals(caller.team.getString("id")))
                interviews.add(all.getJSONObject(i));
        return interviews;
    }

    /** The team's completed applications (of one interview when interviewId is set), newest first. */
    private static List<JSONObject> applications(StubServer.Caller caller, String interviewId) throws JSONException {
        List<JSONObject> applications = new ArrayList<>();
        List<JSONObject> interviews = interviews(caller);
        JSONArray all = state.getJSONArray("applications");
        for (int i = 0; i < all.length(); i++) {
            JSONObject application = all.getJSONObject(i);
            String interview = application.getString("interview");
            // Keeps only applications whose interview belongs to the caller's team, that match
            // interviewId when it is given, and that have completed_at.
            if (byId(interviews, interview) != null && (interviewId == null || interviewId.equals(interview))
                    && application.has("completed_at"))
                applications.add(application);
        }
        // Descending string order of completed_at. This is newest first only when all stored
        // timestamps share one fixed-width format that sorts as text.
        applications.sort((a, b) -> b.optString("completed_at").compareTo(a.optString("completed_at")));
        return applications;
    }

    /**
     * Linear search. The first item with a matching id wins, and null means not found, which
     * callers turn into 404.
     */
    private static JSONObject byId(List<JSONObject> items, String id) {
        for (JSONObject item : items)
            if (item.optString("id").equals(id))
                return item;
        return null;
    }

    /**
     * Both counts come from applications(caller, id), so they include completed applications only.
     * An application counts as unseen until GET /applications/ID sets seen. The allow value tells
     * the client whether this role may POST invitations.
     */
    private static JSONObject interview(String base, StubServer.Caller caller, JSONObject interview) throws JSONException {
        String id = interview.getString("id");
        List<JSONObject> applications = applications(caller, id);
        int unseen = 0;
        for (JSONObject application : applications)
            if (!application.getBoolean("seen"))
                unseen++;
        return obj("id", id, "title", interview.getString("title"),
                "total_applications", applications.size(), "unseen_applications", unseen,
                "_links", obj("self", link(base + "/interviews/" + id),
                        "dalmevik:applications", obj("href", base + "/interviews/" + id + "/applications",
                                "allow", caller.may("invite") ? "POST" : "GET")));
    }

    /**
     * Embeds the questions, answers, interview and candidate of one stored application. The
     * evaluation is embedded only when at least one score is non-null, because evaluate stores a 0
     * as null: scores [null, null] embed nothing, while [null, 4] embed the whole array. The
     * evaluation link appears only for roles that may rate.
     */
    private static JSONObject application(String base, StubServer.Caller caller, JSONObject application) throws JSONException {
        String id = application.getString("id");
        String self = base + "/applications/" + id;
        // The interview is taken from the whole state. Every caller passes an application that
        // came through the team filter, so this is the team's own interview.
        JSONObject interview = find(state.getJSONArray("interviews"), "id", application.getString("interview"));
        JSONObject candidate = application.getJSONObject("candidate");
        JSONObject embedded = obj("dalmevik:question", interview.getJSONArray("questions"),
                "dalmevik:answer", answers(base, application, interview),
                "dalmevik:interview", obj("id", interview.getString("id"), "title", interview.getString("title")),
                "dalmevik:candidate", obj("id", candidate.getString("id"), "first_name", candidate.getString("first_name"),
                        "last_name", candidate.getString("last_name"), "email", candidate.getString("email"),
                        "name", candidate.getString("first_name") + " " + candidate.getString("last_name")));
        JSONArray scores = application.getJSONArray("scores");
        for (int i = 0; i < scores.length(); i++)
            if (!scores.isNull(i)) {
                embedded.put("dalmevik:application:evaluation", obj("scores", scores));
                break;
            }
        JSONObject links = obj("self", link(self),
                "dalmevik:thumbnail", link(base + "/thumbnails/" + id + ".png"),
                "dalmevik:answers", link(self + "/answers"),
                "dalmevik:questions", link(self + "/questions"),
                "dalmevik:interview", link(base + "/interviews/" + interview.getString("id")),
                "dalmevik:votes", obj("href", self + "/votes", "allow", caller.may("vote") ? "POST" : "GET"),
                "dalmevik:comments", link(self + "/comments"));
        if (caller.may("rate"))
            links.put("dalmevik:application:evaluation", link(self + "/evaluation"));
        if (caller.may("hire"))
            links.put("dalmevik:application:hiring-status", link(self + "/hiring-status"));
        if (caller.may("share"))
            links.put("dalmevik:reviewers", link(self + "/reviewers"));
        String completedAt = application.getString("completed_at");
        return obj("id", id, "completed_at", completedAt, "completed_at_x_ago", ago(completedAt),
                "seen", application.getBoolean("seen"), "hiring_status", application.getString("hiring_status"),
                "_links", links, "_embedded", embedded);
    }

    /** Written answers carry their text, the others a stream link to their video. */
    private static JSONArray answers(String base, JSONObject application, JSONObject interview) throws JSONException {
        JSONArray answers = new JSONArray();
        JSONArray questions = interview.getJSONArray("questions");
        JSONArray given = application.getJSONArray("answers");
        for (int i = 0; i < questions.length(); i++) {
            // Answers pair with questions by position, so the stored answers need an object at the
            // index of every text question, or getJSONObject throws. Video numbers are 1-based:
            // the third question's video is /videos/ID-3.mp4, which media() serves.
            if (questions.getJSONObject(i).optString("subtype").equals("text_answer")) {
                answers.put(obj("text", given.getJSONObject(i).optString("text")));
            } else {
                String stream = base + "/videos/" + application.getString("id") + "-" + (i + 1) + ".mp4";
                answers.put(obj("_embedded", obj("dalmevik:video",
                        obj("_links", obj("dalmevik:video:stream", link(stream))))));
            }
        }
        return answers;
    }

    /**
     * Switches on the part and the method joined by a space, so an unsupported pair such as
     * "answers POST" gives 404. The form is parsed from the body before the switch, even for the
     * GET cases that ignore it.
     */
    private static StubServer.Response applicationPart(StubServer.Request request, StubServer.Caller caller,
                                                       JSONObject application, String part) throws JSONException {
        String base = request.base;
        String self = base + "/applications/" + application.getString("id") + "/" + part;
        JSONObject interview = find(state.getJSONArray("interviews"), "id", application.getString("interview"));
        Map<String, String> form = form(request.body);
        switch (part + " " + request.method) {
            case "answers GET": {
                // The evaluation is embedded as in the application: only once a score is given
                Object evaluation = application(base, caller, application).getJSONObject("_embedded")
                        .opt("dalmevik:application:evaluation");
                return json(200, obj("_links", obj("self", link(self)), "_embedded",
                        obj("dalmevik:application:evaluation", evaluation,
                                "dalmevik:answer", answers(base, application, interview))));
            }
            case "questions GET":
                return json(200, obj("_links", obj("self", link(self)),
                        "_embedded", obj("dalmevik:question", interview.getJSONArray("questions"))));
            case "evaluation PUT":
                return evaluate(caller, application, form);
            case "hiring-status POST": {
                String status = form.get("hiring_status");
                // The role is checked before the value, so a role that may not hire gets 403 even
                // when it sends an invalid status.
                if (!caller.may("hire"))
                    return error(403, "hiring_status", "Hiring status", "may not be set by your role");
                if (!HIRING_STATUSES.contains(status))
                    return error(422, "hiring_status", "Hiring status", "is not included in the list");
                application.put("hiring_status", status);
                return json(200, obj("hiring_status", status));
            }
            case "votes GET":
                return json(200, votes(base, caller, application));
            case "votes POST":
                return castVote(base, caller, application, form.get("status"));
            case "comments GET": {
                JSONArray comments = new JSONArray();
                JSONArray all = application.getJSONArray("comments");
                for (int i = 0; i < all.length(); i++)
                    comments.put(comment(all.getJSONObject(i)));
                StubServer.Response response = json(200, obj("_links", obj("self", link(self)),
                        "_embedded", obj("dalmevik:comment", comments)));
                response.headers.put("Allow", caller.may("comment") ? "POST" : "GET");
                return response;
            }
            case "comments POST": {
                // A missing text and a text of only spaces are both rejected as blank, but only
                // after the role check has passed.
                String text = form.getOrDefault("text", "").trim();
                if (!caller.may("comment"))
                    return error(403, "text", "Comment", "may not be written by your role");
                if (text.isEmpty())
                    return error(422, "text", "text", "can't be blank");
                // The stored comment keeps only the owner's email; comment() expands it through
                // person() each time the comment is read.
                JSONObject comment = obj("id", nextId(), "owner", caller.user.getString("email"), "text", text, "created_at", now());
                application.getJSONArray("comments").put(comment);
                return json(201, comment(comment));
            }
            case "reviewers GET":
                return json(200, reviewers(self, caller, application));
            case "reviewers POST": {
                // Adding is idempotent: an email already listed, compared ignoring case, is not
                // added twice, and the reply is 201 either way. The email need not belong to the
                // team's reviewer pool.
                String email = form.getOrDefault("email", "").trim();
                if (!caller.may("share"))
                    return error(403, "email", "Reviewer", "may not be added by your role");
                if (!isEmail(email))
                    return error(400, "email", "email", "is invalid");
                JSONArray current = application.getJSONArray("reviewers");
                if (!contains(current, email))
                    current.put(email);
                return json(201, person(email));
            }
            default:
                return notFound();
        }
    }

    /**
     * Sets one slot of the stored scores array and never grows it. Both fields must parse as
     * integers; a missing field makes parseInt(null) throw NumberFormatException, which is
     * reported as not a number. For example, scores [3, null] with index 1 and value 4 become [3,
     * 4], and then index 0 with value 0 gives [null, 4].
     */
    private static StubServer.Response evaluate(StubServer.Caller caller, JSONObject application, Map<String, String> form)
            throws JSONException {
        if (!caller.may("rate"))
            return error(403, "score_value", "Score", "may not be given by your role");
        JSONArray scores = application.getJSONArray("scores");
        int value;
        int index;
        try {
            value = Integer.parseInt(form.get("score_value"));
            index = Integer.parseInt(form.get("score_index"));
        } catch (NumberFormatException e) {
            return error(422, "score_value", "Score", "is not a number");
        }
        if (index < 0 || index >= scores.length())
            return error(422, "score_index", "Score index", "is out of range");
        if (value < 0 || value > 5)
            return error(422, "score_value", "Score", "must be from 0 to 5");
        scores.put(index, value == 0 ? JSONObject.NULL : value);
        return json(200, obj("scores", scores));
    }

    /**
     * Lists every vote on the application and also embeds the caller's own vote as current-user,
     * matching the owner email ignoring case. If one owner held several votes, the last one in the
     * loop would be used.
     */
    private static JSONObject votes(String base, StubServer.Caller caller, JSONObject application) throws JSONException {
        JSONArray votes = new JSONArray();
        JSONObject mine = null;
        JSONArray all = application.getJSONArray("votes");
        for (int i = 0; i < all.length(); i++) {
            JSONObject vote = vote(base, all.getJSONObject(i));
            votes.put(vote);
            if (all.getJSONObject(i).getString("owner").equalsIgnoreCase(caller.user.getString("email")))
                mine = vote;
        }
        JSONObject embedded = obj("dalmevik:vote", votes);
        if (mine != null)
            embedded.put("dalmevik:vote:current-user", mine);
        String self = base + "/applications/" + application.getString("id") + "/votes";
        return obj("_links", obj("self", obj("href", self, "allow", caller.may("vote") ? "POST" : "GET")),
                "_embedded", embedded);
    }

    private static StubServer.Response castVote(String base, StubServer.Caller caller, JSONObject application, String status)
            throws JSONException {
        if (!caller.may("vote"))
            return error(403, "status", "Vote", "may not be cast by your role");
        if (!VOTE_STATUSES.contains(status))
            return error(422, "status", "status", "is not included in the list");
        // This reuses votes() to detect an existing vote by the caller, which enforces one vote
        // per user. The checks run in order: the role (403), then the status (422), then this
        // duplicate check (422).
        if (votes(base, caller, application).getJSONObject("_embedded").has("dalmevik:vote:current-user"))
            return error(422, "owner", "Vote", "has already been cast: change it with PUT");
        JSONObject vote = obj("id", nextId(), "owner", caller.user.getString("email"), "status", status, "updated_at", now());
        application.getJSONArray("votes").put(vote);
        return json(201, vote(base, vote));
    }

    /**
     * Searches the votes of each of the team's completed applications, and the first vote with
     * that id decides. Someone else's vote, or a caller whose role may not vote, gets 403 before
     * the status is checked. An id not found within the team gives 404.
     */
    private static StubServer.Response changeVote(StubServer.Request request, StubServer.Caller caller, String id)
            throws JSONException {
        String status = form(request.body).get("status");
        for (JSONObject application : applications(caller, null)) {
            JSONObject vote = find(application.getJSONArray("votes"), "id", id);
            if (vote == null)
                continue;
            if (!vote.getString("owner").equalsIgnoreCase(caller.user.getString("email")) || !caller.may("vote"))
                return error(403, "status", "Vote", "is not yours");
            if (!VOTE_STATUSES.contains(status))
                return error(422, "status", "status", "is not included in the list");
            vote.put("status", status);
            // Refreshing updated_at makes updated_at_x_ago start over from the change.
            vote.put("updated_at", now());
            return json(200, vote(request.base, vote));
        }
        return notFound();
    }

    /**
     * The self link is /votes/ID at the API root, which is the path route sends to changeVote, not
     * a path under the application.
     */
    private static JSONObject vote(String base, JSONObject vote) throws JSONException {
        return obj("id", vote.getString("id"), "status", vote.getString("status"),
                "updated_at", vote.getString("updated_at"), "updated_at_x_ago", ago(vote.getString("updated_at")),
                "_links", obj("self", link(base + "/votes/" + vote.getString("id"))),
                "_embedded", obj("dalmevik:owner", person(vote.getString("owner"))));
    }

    private static JSONObject comment(JSONObject comment) throws JSONException {
        return obj("id", comment.getString("id"), "text", comment.getString("text"),
                "created_at", comment.getString("created_at"), "created_at_x_ago", ago(comment.getString("created_at")),
                "_embedded", obj("dalmevik:owner", person(comment.getString("owner"))));
    }

    /** Available: the team's reviewers not yet on the application; current: those on it. */
    private static JSONObject reviewers(String self, StubServer.Caller caller, JSONObject application) throws JSONException {
        JSONArray current = application.getJSONArray("reviewers");
        JSONArray pool = caller.team.getJSONArray("reviewers");
        JSONArray available = new JSONArray();
        JSONArray onIt = new JSONArray();
        // Both lists compare emails ignoring case. A current reviewer is listed even if absent
        // from the team's pool, such as one added through POST with any valid email.
        for (int i = 0; i < pool.length(); i++)
            if (!contains(current, pool.getString(i)))
                available.put(person(pool.getString(i)));
        for (int i = 0; i < current.length(); i++)
            onIt.put(person(current.getString(i)));
        return obj("_links", obj("self", link(self)), "_embedded", obj(
                "dalmevik:reviewers:available-reviewers", available,
                "dalmevik:reviewers:current-reviewers", onIt));
    }

    /**
     * Case-insensitive membership test, shared by reviewers() and reviewers POST so both treat
     * "A@x" and "a@x" as the same person.
     */
    private static boolean contains(JSONArray emails, String email) throws JSONException {
        for (int i = 0; i < emails.length(); i++)
            if (emails.getString(i).equalsIgnoreCase(email))
                return true;
        return false;
    }

    /** POST {"candidate":{"first_name","last_name","email"}} to an interview's applications. */
    private static StubServer.Response invite(StubServer.Request request, StubServer.Caller caller, JSONObject interview)
            throws JSONException {
        // Unlike the other writes, the body here is parsed as JSON rather than a form. A body that
        // is not JSON, or has no candidate object, gives 400 after the role check.
        if (!caller.may("invite"))
            return error(403, "candidate", "Candidate", "may not be invited by your role");
        JSONObject candidate;
        try {
            candidate = new JSONObject(request.body).getJSONObject("candidate");
        } catch (JSONException e) {
            return error(400, "candidate", "candidate", "is missing");
        }
        String email = candidate.optString("email").trim();
        if (!isEmail(email))
            return error(400, "email", "email", "is invalid");
        String id = nextId();
        JSONObject stored = obj("first_name", candidate.optString("first_name"),
                "last_name", candidate.optString("last_name"), "email", email);
        // The invitation goes to the separate invitations list, not to applications. It therefore
        // shows up in no application listing or count here.
        state.getJSONArray("invitations").put(obj("id", id, "interview", interview.getString("id"),
                "created_at", now(), "candidate", stored));
        String interviewLink = request.base + "/interviews/" + interview.getString("id");
        // The name is trimmed, so a candidate with only a first name gets no trailing space.
        return json(201, obj("id", id, "first_name", stored.getString("first_name"),
                "last_name", stored.getString("last_name"), "email", email,
                "name", (stored.getString("first_name") + " " + stored.getString("last_name")).trim(),
                "_links", obj("dalmevik:interview", link(interviewLink))));
    }
}
