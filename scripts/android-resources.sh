#!/usr/bin/env bash
# Run by Maven in generate-sources (see pom.xml): puts the classes of every AAR on the class path,
# links the app's and the AARs' resources with aapt into target/resources.ap_ and R classes,
# and tells Robolectric where the linked resources are.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
# R packages that the project's files import and that have no R of their own: they share the app's resources.
EXTRA_R=com.zalvono.sylib.ui3:com.zalvono.uiguideline:com.zalvono.syphotobackup:com.zalvono.lib:com.zalvono.sylib.core:com.zalvono.sylib.passcode

mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"
res_args=()
[ -d src/main/res ] && res_args+=(-S src/main/res)
[ -d src/main/assets ] && res_args+=(-A src/main/assets)
packages=()
for aar in "$T"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$T/aars/$name"
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
    rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$T/classes" -x 'META-INF/*' 2>/dev/null || true
    for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d "$T/classes" -x 'META-INF/*' 2>/dev/null || true; done
    # aapt v1 does not know <id name="x"/> in values files.
    find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} + 2>/dev/null || true
    touch "$dir"
  fi
  # The support-library AARs (com.android.support, android.arch) only bring classes: androidx defines the same resources.
  case "$name" in com.android.support.*|android.arch.*) continue ;; esac
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && packages+=("$pkg")
  fi
done
extra=$(IFS=:; echo "${packages[*]}"):$EXTRA_R
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res_args[@]}" \
  -I "$FRAMEWORK" -J "$T/generated-sources/r" --extra-packages "$extra" -F "$T/resources.ap_"
# The first commit's own R classes and its Manifest class stay: generate none of them.
rm -f "$T/generated-sources/r/com/zalvono/string/R.java" "$T/generated-sources/r/com/devspark/progressfragment/R.java" \
  "$T/generated-sources/r/com/zalvono/dsphoto/Manifest.java"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.zalvono.dsphoto
EOF

# The Kotlin plugin has no excludes: it compiles a mirror of src/main/java less the files that pom.xml excludes.
rm -rf "$T/build-src"
sed -n 's#.*<exclude>\(.*\)</exclude>.*#\1#p' pom.xml | sort > "$T/excludes.txt"
(cd src/main/java && find . -type f \( -name '*.java' -o -name '*.kt' \) | sed 's#^\./##' | sort) \
  | comm -23 - "$T/excludes.txt" | while read -r f; do
    mkdir -p "$T/build-src/$(dirname "$f")" && ln -s "$PWD/src/main/java/$f" "$T/build-src/$f"
  done
