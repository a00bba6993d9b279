package site.obvoro.kanban;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The kanban panels (their service classes) that corps use in an extended form of their own.
 */
public class KanbanConfig {
    private static final Map<String, Set<String>> extensions = new ConcurrentHashMap<>();

    /** Records that the corp uses its own extension of the panel service clazz. */
    public static void extend(String clazz, String corpNo) {
        extensions.computeIfAbsent(clazz, key -> ConcurrentHashMap.newKeySet()).add(corpNo);
    }
}
