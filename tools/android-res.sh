#!/usr/bin/env bash
# Run by Maven (generate-sources) after maven-dependency-plugin copied every AAR to target/aar/<scope>/.
#  1. unzips each AAR; its classes.jar (and libs/*.jar) go into target/classes (test-scope AARs:
#     target/test-classes), so they are on the class paths of kotlinc, javac and surefire.
#     A jar built on the old support library (vlayout, SmartRefreshLayout 2, uCrop) is first
#     relocated to AndroidX with jarjar and tools/relocate.rules;
#  2. runs aapt2 over the app's res/ plus every AAR's res/: R.java for the app package and for
#     each AAR package (--extra-packages), and the binary resource file target/resources.ap_;
#  3. writes com/android/tools/test_config.properties, which tells Robolectric where they are.
# Needs: apt-get install -y aapt android-framework-res unzip
set -euo pipefail
cd "$(dirname "$0")/.."
command -v aapt2 >/dev/null || { echo "aapt2 missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk   # API 29: aapt2 can't read android-all
MANIFEST=src/main/AndroidManifest.xml
APP_PACKAGE=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$MANIFEST" | head -1)
JARJAR_CP=$(ls "$T"/jarjar/*.jar | paste -sd: -)

rm -rf "$T/aar-unpacked" "$T/generated-sources/r"
mkdir -p "$T/aar-unpacked" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"

res_args=()
asset_args=()
[ -d src/main/assets ] && asset_args+=(-A src/main/assets)
packages=()
for aar in "$T"/aar/*/*.aar; do
  [ -e "$aar" ] || continue
  case "$aar" in "$T"/aar/test/*) out="$T/test-classes" ;; *) out="$T/classes" ;; esac
  d="$T/aar-unpacked/$(basename "$aar" .aar)"
  unzip -q -o "$aar" -d "$d"
  for jar in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$jar" ] || continue
    if unzip -p "$jar" | grep -a 'android/support/v[47]/\|android/support/design/' >/dev/null; then
      java -cp "$JARJAR_CP" org.pantsbuild.jarjar.Main process tools/relocate.rules "$jar" "$jar.androidx"
      mv "$jar.androidx" "$jar"
    fi
    unzip -q -o "$jar" -d "$out"
  done
  if [ -d "$d/res" ]; then
    aapt2 compile --dir "$d/res" -o "$d/res.flata"
    res_args+=(-R "$d/res.flata")
  fi
  [ -d "$d/assets" ] && asset_args+=(-A "$d/assets")
  # an AAR whose R.txt is empty has no R class of its own to generate
  if [ -s "$d/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
# androidx.cardview.R is in src/main/java (its ids are pinned in res/values/public.xml)
extra=$(printf '%s\n' "${packages[@]}" | awk -v app="$APP_PACKAGE" 'NF && $0 != app && $0 != "androidx.cardview"' | sort -u | paste -sd: -)

# Each -R overlays the ones before it: the app's res/ comes last and overrides the libraries'.
aapt2 compile --dir src/main/res -o "$T/app-res.flata"
aapt2 link --auto-add-overlay \
  --manifest "$MANIFEST" \
  -I "$FRAMEWORK" \
  "${res_args[@]}" -R "$T/app-res.flata" \
  "${asset_args[@]}" \
  ${extra:+--extra-packages "$extra"} \
  --java "$T/generated-sources/r" \
  -o "$T/resources.ap_"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOT
android_merged_manifest=$PWD/$MANIFEST
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=$APP_PACKAGE
EOT
echo "android-res: $(ls "$T"/aar/*/*.aar 2>/dev/null | wc -l) AARs, R for $APP_PACKAGE${extra:+:$extra}"
# every build copies the AARs afresh: drop them so that no AAR of an older resolution lingers
rm -rf "$T/aar"
