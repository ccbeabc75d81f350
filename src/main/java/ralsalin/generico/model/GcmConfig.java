/*
 * Groups score-task settings, a control message, server base URLs and score entries in one object.
 */
package ralsalin.generico.model;

import java.util.List;

public class GcmConfig {
    public TaskPlacarJogo TaskPlacarJogo;
    public MensagemGcm MensagemControle;
    public List<ServerGcm> ServerGcmList;
    public List<PlacarGcm> PlacarGcmList;

    public GcmConfig() {
    }
}
