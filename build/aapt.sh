#!/bin/bash
# Called by Maven (exec-maven-plugin, generate-sources) with the project folder: unpacks the AARs
# that copy-dependencies put in target/aars and their classes into target/classes (those of the
# test-only androidx.test AARs, monitor among them, into target/androidx-test, for surefire), runs
# aapt over the app's and the AARs' resources, and writes Robolectric's test config.
set -euo pipefail
cd "$1"
t=$PWD/target res=(-S src/main/res) pk=() as=()
for a in "$t"/aars/*.aar; do
  d=${a%.aar} out=$t/classes
  [[ $a == */androidx.test.* ]] && out=$t/androidx-test
  rm -rf "$d" && unzip -qo "$a" -d "$d" && mkdir -p "$out"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$out"; done
  [ -n "$(ls -A "$d/res" 2>/dev/null)" ] && res+=(-S "$d/res")
  [ -s "$d/R.txt" ] && pk+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
done
[ -d src/main/assets ] && as=(-A src/main/assets)
mkdir -p "$t/generated-sources/r" "$t/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk \
  "${res[@]}" "${as[@]}" --extra-packages "$(printf '%s\n' "${pk[@]}" | sort -u | paste -sd:)" -J "$t/generated-sources/r" -F "$t/resources.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<END
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_resources=$PWD/src/main/res
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.ralrivik.flightcgk
android_resource_apk=$t/resources.ap_
END
