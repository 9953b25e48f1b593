#!/usr/bin/env bash
# Unpacks the AAR dependencies copied by Maven, makes R.java and target/resources.ap_ with Debian's
# aapt, and puts the AARs' classes where javac and the tests find them.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
t="$base/target"
fw=/usr/share/android-framework-res/framework-res.apk
rm -rf "$t/aar" "$t/lstar" "$t/generated-sources/r"
mkdir -p "$t/aar" "$t/lstar/res/values" "$t/generated-sources/r" "$t/classes" "$t/test-classes"

unpack() { # $1 folder of .aar files, $2 where their classes go
  for a in "$1"/*.aar; do
    [ -e "$a" ] || continue
    d="$t/aar/$(basename "$a" .aar)"
    unzip -qo "$a" -d "$d"
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      if [ -e "$j" ]; then unzip -qo "$j" -x "META-INF/*" -d "$2"; fi
    done
  done
}
unpack "$t/aars" "$t/classes"
unpack "$t/test-aars" "$t/test-classes"

# Debian's aapt rejects the <id name="x"/> shorthand.
grep -rl '<id name=' "$t/aar" --include='*.xml' | xargs -r sed -i -E 's#<id name="([^"]*)"[^/]*/>#<item name="\1" type="id"/>#g'

# androidx.core uses android:lStar, which the API 29 framework lacks: a small package declares it.
cat > "$t/lstar/AndroidManifest.xml" <<'X'
<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>
X
cat > "$t/lstar/res/values/attrs.xml" <<'X'
<resources><attr name="lStar" format="float"/><public type="attr" name="lStar" id="0x01010647"/></resources>
X
aapt package -f -x -M "$t/lstar/AndroidManifest.xml" -S "$t/lstar/res" -F "$t/lstar.apk" >/dev/null

res=() pkgs=()
for d in "$t"/aar/*/; do
  if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
  if [ -n "$p" ]; then pkgs+=("$p"); fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res[@]}" \
  -A "$base/src/main/assets" -I "$fw" -I "$t/lstar.apk" -J "$t/generated-sources/r" \
  -F "$t/resources.ap_" --extra-packages "$extra" 2>&1 | grep -v 'beyond type entryCount' || true
[ -f "$t/generated-sources/r/com/cyvanor/solitaire/R.java" ]
