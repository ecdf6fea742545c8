#!/usr/bin/env bash
# Build step run by Maven (generate-sources): takes each AAR's classes.jar (and libs/*.jar) into
# target/classes, then links src/main/res with the AARs' res/ through Debian's aapt into
# target/app.apk and writes the R classes of com.elrelor and of every library package.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/classes" "$T/generated-sources/r"
for f in "$T"/aar-files/*.aar; do
  d="$T/aars/$(basename "$f" .aar)"
  if [ ! -d "$d" ]; then
    mkdir -p "$d" && unzip -qo "$f" -d "$d"
    # Debian's aapt knows <item type="id"> but not the short <id> tag of newer AARs.
    find "$d/res" -path '*/values*/*.xml' -exec sed -i -E 's#<id name="([^"]*)"( */>|></id>)#<item type="id" name="\1"/>#g' {} + 2>/dev/null || true
  fi
done
res_args=()
pkgs=()
for aar in "$T"/aars/*/; do
  [ -f "$aar/AndroidManifest.xml" ] || continue
  stamp="$T/classes/.aar-$(basename "$aar")"
  if [ ! -f "$stamp" ]; then
    for jar in "$aar/classes.jar" "$aar"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d "$T/classes"
    done
    touch "$stamp"
  fi
  # core-splashscreen's values-v31 needs attributes that API 29's framework lacks.
  rm -rf "$aar/res/values-v31"
  if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
    res_args+=(-S "$aar/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n1)
    [ -n "$pkg" ] && pkgs+=("$pkg")
  fi
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" "${assets[@]}" \
  -I "$FRAMEWORK" -J "$T/generated-sources/r" --extra-packages "$extra" -F "$T/app.apk"
# Kotlin reads the Java sources from a copy that leaves out each Java file whose Kotlin form beside
# it is the one built (the recognition kit's suspend interfaces).
rm -rf "$T/java-for-kotlin" && mkdir -p "$T/java-for-kotlin"
(cd src/main/java && find . -name '*.java' | while read -r f; do [ -e "${f%.java}.kt" ] || echo "$f"; done) \
  | tar -C src/main/java -cf - -T - | tar -C "$T/java-for-kotlin" -xf -
