/*
 * Collects a task's message and server strings plus an Ok flag. Both lists start empty and Ok
 * starts false.
 */
package ralsalin.generico.model;

import java.util.ArrayList;
import java.util.List;

public class TarefaApp {
    public final List<String> Msg;
    public final List<String> Srv;
    public Boolean Ok;

    public TarefaApp() {
        Msg = new ArrayList<>();
        Srv = new ArrayList<>();
        Ok = false;
    }
}
