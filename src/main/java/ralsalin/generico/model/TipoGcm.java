/*
 * Lists push message types. With Gson, the JSON strings "0" to "3" map to these constants in
 * declaration order.
 */
package ralsalin.generico.model;

import com.google.gson.annotations.SerializedName;

public enum TipoGcm {
    @SerializedName("0")
    OUTROS,
    @SerializedName("1")
    AVISO_JOGO,
    @SerializedName("2")
    ALERTA_GOL,
    @SerializedName("3")
    INICIO_PARTIDA,
}
