#!/bin/sh
# Run by Maven once it has copied the AARs to target/aar: puts their classes on the class path,
# links their res with src/main/res into the APK that Robolectric loads, and compiles their R
# classes. R.java in src/main/java stays the app's R.
set -e
t=$PWD/target
res= pkgs=
mkdir -p "$t/classes" "$t/test-classes/com/android/tools"
for f in "$t"/aar/*.aar; do
    a=${f%.aar} && rm -rf "$a" && mkdir "$a" && (cd "$a" && jar xf "$f")
    (cd "$t/classes" && jar xf "$a/classes.jar")
    pkgs=$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$a/AndroidManifest.xml")
    [ -d "$a/res" ] || continue
    res="$res -S $a/res"
    # aapt 1 reads <id name=.../> only as <item type="id" name=.../>
    find "$a/res" -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
done
rm -rf "$t/r" && mkdir "$t/r"
aapt package -f -m -J "$t/r" --extra-packages "${pkgs#:}" --auto-add-overlay -M src/main/AndroidManifest.xml \
    -S src/main/res $res -I /usr/share/android-framework-res/framework-res.apk -F "$t/resources.ap_"
rm "$t/r/ro/valtaria/app/R.java"
javac -d "$t/classes" $(find "$t/r" -name R.java)
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s/src/main/AndroidManifest.xml\n' \
    "$t/resources.ap_" "$PWD" > "$t/test-classes/com/android/tools/test_config.properties"
