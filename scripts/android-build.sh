#!/usr/bin/env bash
# Unpacks the AARs that Maven copied (their classes into target/classes, test ones into target/test-classes),
# then makes R and target/resources.ap_ with Debian's aapt.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
res=()
unpack() { # aar, classes folder
  local d=$t/aar-x/$(basename "$1" .aar)
  mkdir -p "$d" "$2"
  unzip -qo "$1" -d "$d"
  unzip -qo "$d/classes.jar" -d "$2"
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$2"; done
  [ -d "$d/res" ] && res+=(-S "$d/res")
  return 0
}
for a in $t/aar/*.aar; do unpack "$a" $t/classes; done
app_res=("${res[@]}")
for a in $t/aar-test/*.aar; do
  [ -f "$t/aar/$(basename "$a")" ] || unpack "$a" $t/test-classes
done
mkdir -p $t/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${app_res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r \
  --extra-packages android.support.v7.appcompat:android.support.v7.recyclerview:com.parse \
  -F $t/resources.ap_
