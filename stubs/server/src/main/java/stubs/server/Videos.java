/* Stands in for the app's backend (not available): the knowledge tree (grade, subject, press, book, chapter, section) and the videos of a section. */
package stubs.server;

import java.util.ArrayList;
import java.util.List;

/**
 * The /api/knowledge paths of webapi.example (VideoApi, SelectKnowledgePointFragment, VideoFragment).
 * Each level lists the children of the node its ids name: grade, subject (grade_id), press
 * (subject_id), book (press_id), chapter (book_id; with pid the sections of that chapter); video
 * (chapter_id: a section) lists the section's videos. Items are {id, name} (Item), chapters {id,
 * chapter} (ChapterItem), videos VideoModel, whose cc_video_id is the address the player opens.
 * Editors make the tree and upload the videos, so tests put them here with {@link #addVideo}.
 */
public final class Videos {

    static final String WEB = Accounts.WEB;

    /** A node of the tree; videos only under a section (the sixth level). */
    static final class Node {
        final int id;
        final String name;
        final List<Node> children = new ArrayList<>();
        final List<Object> videos = new ArrayList<>();

        Node(int id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    private final Object lock;
    private final Node root = new Node(0, "");
    private int nextId = 1;

    Videos(Object lock) {
        this.lock = lock;
    }

    void routes(Dispatcher d) {
        d.on(WEB, "/api/knowledge/grade", r -> items(root));
        d.on(WEB, "/api/knowledge/subject", r -> items(find(root, r.intParam("grade_id", -1))));
        d.on(WEB, "/api/knowledge/press", r -> items(find(root, r.intParam("subject_id", -1))));
        d.on(WEB, "/api/knowledge/book", r -> items(find(root, r.intParam("press_id", -1))));
        d.on(WEB, "/api/knowledge/chapter", this::chapters);
        d.on(WEB, "/api/knowledge/video", this::videos);
    }

    /**
     * A video of the section at this path (grade, subject, press, book, chapter, section names;
     * missing nodes are made); url: the mp4. Returns the video's id.
     */
    public int addVideo(String[] path, String name, String url, int seconds, String description) {
        synchronized (lock) {
            Node n = root;
            for (String part : path) {
                Node child = null;
                for (Node c : n.children) {
                    if (c.name.equals(part)) {
                        child = c;
                    }
                }
                if (child == null) {
                    child = new Node(nextId++, part);
                    n.children.add(child);
                }
                n = child;
            }
            int id = nextId++;
            n.videos.add(Json.obj("id", id, "name", name, "pic", "", "duration", seconds, "commentcount", 0,
                    "description", description, "cc_video_id", url));
            return id;
        }
    }

    private Reply items(Node n) {
        List<Object> list = new ArrayList<>();
        for (Node c : n == null ? new ArrayList<Node>() : n.children) {
            list.add(Json.obj("id", c.id, "name", c.name));
        }
        return Json.ok("ok", list);
    }

    /** book_id, pid (absent: the book's chapters). */
    private Reply chapters(Request r) {
        Node n = find(root, r.has("pid") ? r.intParam("pid", -1) : r.intParam("book_id", -1));
        if (n == null) {
            return Json.fail(1, "无章节");
        }
        List<Object> list = new ArrayList<>();
        for (Node c : n.children) {
            list.add(Json.obj("id", c.id, "chapter", c.name));
        }
        return Json.ok("ok", list);
    }

    private Reply videos(Request r) {
        Node n = find(root, r.intParam("chapter_id", -1));
        return Json.ok("ok", n == null ? new ArrayList<Object>() : n.videos);
    }

    private static Node find(Node n, int id) {
        if (n.id == id) {
            return n;
        }
        for (Node c : n.children) {
            Node found = find(c, id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
