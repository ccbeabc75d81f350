/*
 * Describes a push message: its TipoGcm type, importance and toast flags, application id,
 * description and cp value.
 */
package ralsalin.generico.model;

public class MensagemGcm {
    public TipoGcm tipoGcm;
    public boolean Importante;
    public boolean IsToast;
    public String ApplicationId;
    public String Descricao;
    public int cp;
}
