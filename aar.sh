#!/usr/bin/env bash
# Build step run by Maven in generate-sources: unpacks the AARs that Maven resolved (their classes into
# target/classes, test-only ones into target/test-classes) and makes R and target/resources.ap_ with aapt.
set -e
cd "$(dirname "$0")"
T=target
mkdir -p $T/classes $T/test-classes $T/aar $T/generated-sources/r
compile=$(tr ':' '\n' < $T/aar-compile.txt)
res=(); pkgs=()
unpack() { # aar, classes folder
  local d=$T/aar/$(basename "$1" .aar)
  [ -d "$d" ] || unzip -qo "$1" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d "$2"
  done
  D=$d
}
for aar in $compile; do
  unpack "$aar" $T/classes
  if [ -d "$D/res" ] && ! { [[ $aar == */support-compat-* ]] && grep -q androidx/core/core <<< "$compile"; }; then
    res+=(-S "$D/res")
  fi
  if [ -s "$D/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$D/AndroidManifest.xml" | head -1)")
  fi
done
for aar in $(tr ':' '\n' < $T/aar-test.txt); do
  grep -qxF "$aar" <<< "$compile" || unpack "$aar" $T/test-classes
done
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
  -S src/main/res "${res[@]}" -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  -J $T/generated-sources/r --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F $T/resources.ap_
