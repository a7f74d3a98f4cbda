#!/usr/bin/env bash
# Build step that Maven has no plug-in for (run by exec-maven-plugin in the initialize phase):
# puts the unpacked AARs' classes on the class path, links the app's and the libraries'
# resources with Debian's aapt into R classes and a resource APK, and writes the config that
# Robolectric reads to find them.
set -euo pipefail
cd "$(dirname "$0")/.."
t=$PWD/target
aars=$t/aar
libres=$t/aar-res
gen=$t/generated-sources/r
mkdir -p "$t/classes" "$gen" "$t/test-classes/com/android/tools"
# java-src is copied anew after this step, without the committed Dagger components (see pom.xml);
# the app's old classes go, or kapt would find its factories there and not write them again
rm -rf "$libres" "$aars" "$gen"/* "$t/java-src" "$t/classes/ru/dorrovel/gasser"
mkdir -p "$libres" "$aars"
for f in "$t"/aar-files/*.aar; do unzip -qo "$f" -d "$aars/$(basename "$f" .aar)"; done

resdirs=()
packages=()
for d in "$aars"/*/; do
  name=$(basename "$d")
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$t/classes"
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$t/classes"; done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    cp -r "$d/res" "$libres/$name"
    resdirs+=(-S "$libres/$name")
  fi
  if [ -s "$d/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done

# aapt of Android 10 links against API 29: drop what newer resources use that it can't read.
find "$libres" -maxdepth 2 -type d -regextype posix-extended -regex '.*-v(3[0-9]|[4-9][0-9])(-.*)?$' -exec rm -rf {} +
find "$libres" -name '*.xml' -print0 | xargs -0 perl -0pi -e '
  s#<id name="([^"]*)"\s*/>#<item type="id" name="$1"/>#g;
  s#<id name="([^"]*)"\s*>\s*</id>#<item type="id" name="$1"/>#g;
  s#(<attr name="android:[^"]*")\s+format="[^"]*"#$1#g;
  s#<attr format="[^"]*"\s+(name="android:[^"]*")#<attr $1#g;
  s#<dimen name="([^"]*)">(-?[0-9.]+%)</dimen>#<item type="fraction" name="$1">$2</item>#g;
  s#\s+android:lStar="[^"]*"##g;
  s#<attr name="android:lStar"\s*/>##g;'
# percentages can't be dimens for this aapt: they become fractions, and so do the references to them
for f in $(grep -rhoE '<item type="fraction" name="[^"]*"' "$libres" | sed 's/.*name="//; s/"$//' | sort -u); do
  grep -rlF "@dimen/$f" "$libres" | xargs -r perl -pi -e "s#\@dimen/$f\b#\@fraction/$f#g"
done
find "$libres" -path '*/layout*' -name '*.xml' -print0 | xargs -0 perl -pi -e 's#"\@id/#"\@+id/#g'
# material's <macro> values are put where @macro/ names them
macros=$(find "$libres" -name '*.xml' -print0 | xargs -0 perl -0ne 'while (/<macro name="([^"]*)">([^<]*)<\/macro>/g) { print "$1\t$2\n" }')
if [ -n "$macros" ]; then
  printf '%s\n' "$macros" > "$t/macros.tsv"
  find "$libres" -name '*.xml' -print0 | xargs -0 perl -0pi -e '
    BEGIN { local $/ = "\n"; open(M, "<", "'"$t"'/macros.tsv"); while (<M>) { chomp; my ($k, $v) = split /\t/; $m{$k} = $v } close M }
    s#\s*<macro name="[^"]*">[^<]*</macro>##g;
    foreach my $i (1..3) { s#\@macro/([A-Za-z0-9_.]+)#exists $m{$1} ? $m{$1} : "\@macro/$1"#ge }'
fi

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${resdirs[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$gen" -F "$t/resources.ap_" --extra-packages "$extra"

# ColorStateListInflaterCompat reads android:lStar (0x01010647), which aapt had to drop: put it back.
for r in $(grep -rl 'int\[\] ColorStateListItem\b' "$gen"); do
  perl -0pi -e '
    s#(int\[\] ColorStateListItem = \{\s*0x010101a5, 0x0101031f),#$1, 0x01010647,#;
    s#(ColorStateListItem_(?:alpha|lStar) = )(\d+)#$1 . ($2 + 1)#ge;
    s#(public static final int ColorStateListItem_alpha)#public static final int ColorStateListItem_android_lStar = 2;\n        $1#;' "$r"
done

cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=ru.dorrovel.gasser
PROPS
