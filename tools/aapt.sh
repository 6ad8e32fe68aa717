#!/usr/bin/env bash
# Run by exec-maven-plugin in generate-sources:  aapt.sh <basedir> <build dir> <framework-res.apk> <java.home>
# 1. unpacks every target/aar-files/*.aar (copied there by maven-dependency-plugin) to target/aar/<name>/
# 2. explodes each AAR's classes.jar (+ libs/*.jar) into target/classes  -> on compile + test class path
#    (AARs of test scope, e.g. androidx.test:monitor from robolectric, into target/test-classes)
# 3. aapt: R.java for the app package and for every AAR package that has resources,
#    plus a binary resources apk for Robolectric
# 4. writes com/android/tools/test_config.properties for Robolectric (added as a test resource dir)
set -euo pipefail
BASE=$1; TARGET=$2; FRAMEWORK=$3; JAVA_HOME_DIR=$4
JAR="$JAVA_HOME_DIR/bin/jar"; [ -x "$JAR" ] || JAR=jar
command -v aapt >/dev/null || { echo "aapt not found: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK missing: apt-get install -y android-framework-res" >&2; exit 1; }

AAR_DIR="$TARGET/aar"; CLASSES="$TARGET/classes"; GEN="$TARGET/generated-sources/r"
TCFG="$TARGET/generated-test-resources/robolectric/com/android/tools"
rm -rf "$AAR_DIR" "$GEN"; mkdir -p "$AAR_DIR" "$CLASSES" "$GEN" "$TCFG"

res_args=(); asset_args=(); pkgs=()
mkdir -p "$TARGET/test-classes"
for aar in "$TARGET"/aar-files/main/*.aar "$TARGET"/aar-files/test/*.aar; do
  [ -e "$aar" ] || continue
  case "$aar" in */aar-files/test/*) dest="$TARGET/test-classes" ;; *) dest="$CLASSES" ;; esac
  name=$(basename "$aar" .aar); d="$AAR_DIR/$name"
  mkdir -p "$d"; (cd "$d" && "$JAR" xf "$aar")
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$j" ] && (cd "$dest" && "$JAR" xf "$j")
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # aapt2-only syntax in AAR values: <id name="x"/>  ->  aapt(1) <item type="id" name="x"/>
    find "$d/res" -path '*/values*/*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<id name="([^"]*)"[[:space:]]*>[[:space:]]*</id>#<item type="id" name="\1"/>#g' {} +
    res_args+=(-S "$d/res")
    pkg=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    pkgs+=("$pkg")
  fi
  [ -d "$d/assets" ] && [ -n "$(ls -A "$d/assets")" ] && asset_args+=(-A "$d/assets")
done
rm -f "$CLASSES/META-INF/MANIFEST.MF" "$TARGET/test-classes/META-INF/MANIFEST.MF"

extra=$(IFS=:; echo "${pkgs[*]}")
APK="$TARGET/resources.ap_"
set -x
aapt package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" \
  -S "$BASE/src/main/res" "${res_args[@]}" \
  -A "$BASE/src/main/assets" "${asset_args[@]}" \
  -I "$FRAMEWORK" \
  -J "$GEN" \
  --extra-packages "$extra" \
  -F "$APK"
{ set +x; } 2>/dev/null

cat > "$TCFG/test_config.properties" <<EOF
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_merged_assets=$BASE/src/main/assets
android_resource_apk=$APK
android_custom_package=com.ixmeno.bettingtipspro
EOF
echo "aapt.sh: $(ls "$TARGET"/aar-files/*/*.aar | wc -l) AARs, R for: com.ixmeno.bettingtipspro ${pkgs[*]}"
