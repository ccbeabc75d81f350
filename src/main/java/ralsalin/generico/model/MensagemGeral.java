/*
 * Holds a general message: application, token, title, text, importance and dialog flags, channel
 * id and favourite team, plus the vs and cp strings.
 */
package ralsalin.generico.model;

public class MensagemGeral {
    public String Aplicacao;
    public String vs;
    public String Token;
    public String Titulo;
    public String Msg;
    public boolean Importante;
    public boolean IsDialogWait;
    public String cp;
    public boolean IsDialog;
    public String IdChannel;
    public String TimeFavorito;
}
