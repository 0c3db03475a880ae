#!/bin/bash
# Run by Maven (generate-sources): unzips the AARs that copy-dependencies put in target/aars and
# target/test-aars, puts their classes on the class folders and links the resources with Debian's
# aapt, which writes R (app and libraries) to target/generated-sources/r and target/resources.ap_.
set -e
T=target
mkdir -p $T/aar $T/classes $T/test-classes $T/generated-sources/r
RES=() PKGS=()
for kind in aars test-aars; do
  for a in $T/$kind/*.aar; do
    [ -f "$a" ] || continue
    d=$T/aar/$(basename "$a" .aar)
    rm -rf "$d" && unzip -qo "$a" -d "$d"
    out=$T/classes; [ $kind = test-aars ] && out=$T/test-classes
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$j" ] && unzip -qo "$j" -d $out -x 'META-INF/*'
    done
    if [ $kind = aars ] && [ -d "$d/res" ]; then
      RES+=(-S "$d/res")
      PKGS+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1))
    fi
  done
done
ASSETS=(); [ -d src/main/assets ] && ASSETS=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --min-sdk-version 21 --target-sdk-version 34 \
  --extra-packages "$(IFS=:; echo "${PKGS[*]}")" \
  -M src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk \
  -S src/main/res "${RES[@]}" "${ASSETS[@]}" \
  -J $T/generated-sources/r -F $T/resources.ap_
