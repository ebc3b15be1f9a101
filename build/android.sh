#!/usr/bin/env bash
# Puts the AARs' classes on the class paths and makes the R classes with Debian's aapt
# (apt packages aapt and android-framework-res). Maven runs it in generate-sources.
set -eu
cd "$(dirname "$0")/.."
t=target; x=$t/aarx
rm -rf "$x" $t/generated-sources/r; mkdir -p "$x" $t/classes $t/test-classes $t/generated-sources/r
unpack() { # $1 the AAR, $2 where its classes go
  local d=$x/$(basename "$1" .aar)
  unzip -qo "$1" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$2"; done
  return 0
}
for a in $t/aar/main/*.aar; do unpack "$a" $t/classes; done
for a in $t/aar/test/*.aar; do [ -e $t/aar/main/$(basename "$a") ] || unpack "$a" $t/test-classes; done

res=(); pkgs=()
for a in $t/aar/main/*.aar; do
  d=$x/$(basename "$a" .aar)
  [ -d "$d/res" ] && res+=(-S "$d/res")
  if [ -s "$d/R.txt" ]; then pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"); fi
done
# aapt1 reads neither aapt2's <id name=".."/> nor android:lStar, which API 29 lacks.
find $x -path '*/res/values*' -name '*.xml' -exec sed -i \
  -e 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' \
  -e 's|<attr name="android:lStar"\s*/>|<attr format="float" name="android_lStar"/>|g' {} +
# aapt1 against API 29 rejects foregroundServiceType="microphone"; the source manifest keeps it.
sed 's/ android:foregroundServiceType="[^"]*"//' src/main/AndroidManifest.xml > $t/AndroidManifest.xml
aapt package -f -m --auto-add-overlay --no-version-vectors -M $t/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -J $t/generated-sources/r -F $t/resources.ap_
# The checked-in R.java is the app's own.
rm -f $t/generated-sources/r/com/ixvonex/vaanibridge/R.java
