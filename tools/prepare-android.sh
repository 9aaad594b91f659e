#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs onto the class path, links the app's
# and the libraries' resources with Debian's aapt v1 into R classes and an .ap_ for Robolectric, and
# remaps the Kotlin Android Extensions compiler plugin for the unshaded compiler.
# Usage: prepare-android.sh <build dir> <framework-res.apk>
set -euo pipefail
out=$1 framework=$2
root=$(cd "$(dirname "$0")/.." && pwd)
ex=$out/aar-extracted gen=$out/generated-sources/r
mkdir -p "$out/classes" "$gen" "$out/test-classes/com/android/tools" "$out/assets"

# Unpack each AAR once per change of the AAR set.
if [ ! -f "$out/aars.stamp" ] || [ -n "$(find "$out/aars" -newer "$out/aars.stamp" -name '*.aar')" ]; then
    rm -rf "$ex" && mkdir -p "$ex"
    for aar in "$out"/aars/*.aar; do
        d=$ex/$(basename "$aar" .aar)
        unzip -q -o "$aar" -d "$d"
        for jar in "$d"/classes.jar "$d"/libs/*.jar; do
            if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$out/classes"; fi
        done
        # aapt v1 rejects three aapt2-only forms: rewrite them in the unpacked copy only.
        if [ -d "$d/res" ]; then
            find "$d/res" -path '*/values*' -name '*.xml' -exec perl -0pi -e \
                's#<id name="([^"]+)"\s*/>#<item type="id" name="$1"/>#g; s#(<attr name="android:[^"]+")\s+format="[^"]*"#$1#g; s#<attr format="[^"]*"\s+(name="android:[^"]+")#<attr $1#g' {} +
            find "$d/res" -name '*.xml' ! -path '*/values*' -exec perl -pi -e 's#"\@id/#"\@+id/#g' {} +
        fi
    done
    rm -rf "$out/classes/META-INF/MANIFEST.MF" "$out/classes/module-info.class" "$out/classes/META-INF/versions"
    touch "$out/aars.stamp"
fi

# Resource dirs: the app first, then material, preference, appcompat, appcompat-resources, the rest.
res=(-S "$root/src/main/res")
for n in material preference appcompat appcompat-resources; do
    for d in "$ex"/$n-[0-9]*; do [ -d "$d/res" ] && res+=(-S "$d/res"); done
done
packages=()
for d in "$ex"/*; do
    case $(basename "$d") in material-[0-9]*|preference-[0-9]*|appcompat-[0-9]*|appcompat-resources-[0-9]*) ;;
        *) [ -d "$d/res" ] && res+=(-S "$d/res") ;; esac
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
    # androidx.cardview's R is the project's own (src/main/java/androidx/cardview/R.java).
    if [ -s "$d/R.txt" ] && [ -n "$pkg" ] && [ "$pkg" != androidx.cardview ]; then packages+=("$pkg"); fi
done
rm -rf "$gen" && mkdir -p "$gen"
aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" "${res[@]}" -I "$framework" \
    -J "$gen" --extra-packages "$(IFS=:; echo "${packages[*]}")" -F "$out/resources.ap_"

# Robolectric reads the binary resources through this file.
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_assets=$out/assets
android_resource_apk=$out/resources.ap_
android_custom_package=com.pellarel.android
PROPS

# Kotlin Android Extensions: the served plugin is built for the shaded compiler.
plugin=$out/tools/android-extensions.jar
if [ ! -f "$plugin" ]; then
    java -cp "$out/tools/asm-9.7.1.jar:$out/tools/asm-commons-9.7.1.jar" "$root/tools/RemapPlugin.java" \
        "$out"/tools/kotlin-android-extensions-*.jar "$plugin"
fi
