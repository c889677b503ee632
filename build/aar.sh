#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied (Maven puts no AAR on a class path), compiles the
# resources with Debian's aapt into R.java and a resource APK, and tells Robolectric where they are.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/aar/x $T/aar/test-classes $T/classes $T/test-classes/com/android/tools $T/generated-sources/r

unpack() { # aar, dir for its classes
  local aar=$1 dest=$2 d=$T/aar/x/$(basename "$1" .aar)
  if [ ! -f "$d/.done" ]; then
    rm -rf "$d"; mkdir -p "$d"
    (cd "$d" && jar xf "$OLDPWD/$aar")
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$j" ] && (cd "$dest" && jar xf "$OLDPWD/$j")
    done
    rm -rf "$dest/META-INF"
    touch "$d/.done"
  fi
}

res=() pkgs=()
for aar in $T/aar/main/*.aar; do
  unpack "$aar" $T/classes
  d=$T/aar/x/$(basename "$aar" .aar)
  if [ -d "$d/res" ] || [ -s "$d/R.txt" ]; then
    [ -d "$d/res" ] && res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
for aar in $T/aar/all/*.aar; do
  [ -f "$T/aar/main/$(basename "$aar")" ] || unpack "$aar" $T/aar/test-classes
done

assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
rm -rf $T/aar/gen && mkdir -p $T/aar/gen
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
  -S src/main/res "${res[@]}" "${assets[@]}" -I $FW -J $T/aar/gen \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F $T/resources.ap_
# Copy R files only when they changed, so that the compiler's up-to-date check holds
(cd $T/aar/gen && find . -name R.java) | while read -r f; do
  mkdir -p "$(dirname "$T/generated-sources/r/$f")"
  cmp -s "$T/aar/gen/$f" "$T/generated-sources/r/$f" || cp "$T/aar/gen/$f" "$T/generated-sources/r/$f"
done

cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.belvatro.iot
PROPS
