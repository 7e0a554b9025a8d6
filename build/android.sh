#!/usr/bin/env bash
# Build step for the Android parts that Maven does not handle itself: unpacks the AARs onto the class paths,
# links the resources with Debian's aapt into R.java and a resource apk for Robolectric, and builds native-lib for this JVM.
set -euo pipefail
B=$1; JH=$2; ROOT=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$B/aar" "$B/classes" "$B/test-classes/com/android/tools" "$B/generated-sources/r" "$B/native"
res=(); pkgs=()
for kind in main test; do
  out=$B/classes; [ $kind = test ] && out=$B/test-classes
  for a in "$B"/aars/$kind/*.aar; do
    n=$(basename "$a" .aar); d=$B/aar/$n
    [ $kind = test ] && [ -e "$B/aars/main/$n.aar" ] && continue
    [ -d "$d" ] || (mkdir -p "$d" && cd "$d" && jar xf "$a")
    for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && (cd "$out" && jar xf "$j"); done
    rm -rf "$out/META-INF/MANIFEST.MF"
    if [ $kind = main ]; then
      [ -d "$d/res" ] && res+=(-S "$d/res")
      p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
      [ "$p" != androidx.cardview ] && pkgs+=("$p")
    fi
  done
done
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$ROOT/src/main/AndroidManifest.xml" \
  -S "$ROOT/src/main/res" "${res[@]}" -A "$ROOT/src/main/assets" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$B/generated-sources/r" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F "$B/resources.ap_"
cat > "$B/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$ROOT/src/main/AndroidManifest.xml
android_resource_apk=$B/resources.ap_
android_custom_package=com.pelbeno.vidplay
PROPS
gcc -shared -fPIC -O2 -I"$JH/include" -I"$JH/include/linux" "$ROOT/src/main/cpp/native-lib.c" -o "$B/native/libnative-lib.so"
