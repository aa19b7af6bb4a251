#!/usr/bin/env bash
# Run by Maven in generate-sources: puts the AARs' classes on the class paths, makes R with Debian's
# aapt (app res first, then each AAR's res fixed for aapt v1), one R per library package, and the
# Robolectric test config. Inputs: target/aars/{main,test} (maven-dependency-plugin copy-dependencies);
# $1 = the jetifier's class path (exec plugin dependencies), for tools/Jetify.java.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
JETIFIER_CP=$1
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

unpack() { # $1 = aar folder, $2 = classes folder
  for aar in "$1"/*.aar; do
    [[ -e $aar ]] || continue
    local dir=$T/aar/$(basename "$aar" .aar)
    if [[ $aar == */ucrop-*.aar ]]; then # built on the old support library: jetify it to AndroidX
      [[ -e $dir.aar ]] || { rm -rf "$dir" "$T/aar-res/${dir##*/}"; java -cp "$JETIFIER_CP" tools/Jetify.java "$aar" "$dir.aar"; }
      aar=$dir.aar
    fi
    if [[ ! -e $dir/.done ]]; then
      rm -rf "$dir"; mkdir -p "$dir"; unzip -qo "$aar" -d "$dir"
      touch "$dir/.done"
    fi
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [[ -e $jar ]] && unzip -qo "$jar" -d "$2"
    done
  done
  rm -rf "$2/META-INF/MANIFEST.MF" "$2/module-info.class" "$2/META-INF/versions"
}
mkdir -p $T/classes $T/test-classes
unpack $T/aars/main $T/classes
unpack $T/aars/test $T/test-classes

res_args=(-S src/main/res)
for aar in $T/aars/main/*.aar; do
  name=$(basename "$aar" .aar)
  if [[ -d $T/aar/$name/res ]]; then
    if [[ ! -e $T/aar-res/$name/.done ]]; then
      python3 tools/android_res.py fix "$T/aar/$name" "$T/aar-res/$name/res"
      touch "$T/aar-res/$name/.done"
    fi
    res_args+=(-S "$T/aar-res/$name/res")
  fi
done
assets=()
[[ -d src/main/assets ]] && assets=(-A src/main/assets)
mkdir -p $T/generated-sources/r $T/r-txt
aapt package -f -m --auto-add-overlay --no-version-vectors --custom-package com.briverex.itime \
  -M src/main/AndroidManifest.xml -I $FRAMEWORK "${res_args[@]}" "${assets[@]}" \
  -J $T/generated-sources/r --output-text-symbols $T/r-txt -F $T/resources.ap_
python3 tools/android_res.py rclasses $T/r-txt/R.txt $T/generated-sources/r $T/aar/*/

mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.briverex.itime
PROPS
