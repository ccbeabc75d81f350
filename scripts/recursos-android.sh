#!/usr/bin/env bash
# Passo Android do build Maven (feito pelo plugin Android do Gradle num build comum):
# abre as AARs das dependencias (classes em target/classes, as so de teste em target/test-classes),
# e com o aapt do Debian gera ralsalin.generico.R (e os R das bibliotecas) e o APK de recursos
# que o Robolectric carrega. Uso: recursos-android.sh <application id> <framework-res.apk>
set -euo pipefail
APP_ID=$1
FRAMEWORK=$2
T=target
rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/generated-sources/r" "$T/classes" "$T/test-classes"

# pasta de cada AAR: grupo_artefato (android.arch.core:runtime e android.arch.lifecycle:runtime)
pasta() {
    local versao artefato grupo
    versao=$(dirname "$1"); artefato=$(dirname "$versao"); grupo=$(dirname "$artefato")
    grupo=${grupo#*/repository/}
    echo "$T/aar/${grupo//\//.}_$(basename "$artefato")"
}

abrir() { # abrir <aar> <destino das classes>
    local dir; dir=$(pasta "$1")
    unzip -q -o "$1" -d "$dir"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$2"
    done
    return 0
}

compila=$(tr ':' '\n' < "$T/aars-compile.txt" | sed '/^$/d')
for aar in $compila; do abrir "$aar" "$T/classes"; done
for aar in $(tr ':' '\n' < "$T/aars-test.txt" | sed '/^$/d'); do
    grep -qxF "$aar" <<< "$compila" || abrir "$aar" "$T/test-classes"
done

# recursos: os do app primeiro, depois os das bibliotecas (as que dependem de outras antes)
res=(-S src/main/res)
pacotes=()
for dir in $(for aar in $compila; do pasta "$aar"; done | awk '/design/{print 0, $0; next} /appcompat/{print 1, $0; next} {print 2, $0}' | sort | cut -d' ' -f2); do
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res+=(-S "$dir/res")
        pacotes+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done

sed "s/package=\"[^\"]*\"/package=\"$APP_ID\"/" src/main/AndroidManifest.xml > "$T/AndroidManifest.xml"
extras=$(IFS=:; echo "${pacotes[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$T/AndroidManifest.xml" "${res[@]}" \
    -A src/main/assets -I "$FRAMEWORK" -J "$T/generated-sources/r" \
    --custom-package ralsalin.generico --extra-packages "$extras" -F "$T/resources.apk"
