#!/usr/bin/env bash
# Run by Maven before compiling: unpacks the AARs that maven-dependency-plugin copied, puts their
# classes on the class paths (the test ones in target/test-aar-classes), and has aapt make R.java
# for the app and each library with resources, and the resource package (target/ticodriver.ap_)
# that Robolectric loads.
# me.dm7's R classes are in src/main/java, so aapt writes none for them.
set -e
unpack() {  # unpack <folder of AARs> <class folder>
    for aar in "$1"/*.aar; do
        dir=target/aar/$(basename "$aar" .aar)
        rm -rf "$dir" && mkdir -p "$dir" "$2"
        (cd "$dir" && jar xf "$OLDPWD/$aar")
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            if [ -f "$jar" ]; then (cd "$2" && jar xf "$OLDPWD/$jar"); fi
        done
    done
}
unpack target/aar-files target/classes
unpack target/test-aar-files target/test-aar-classes
res=() packages=()
for aar in target/aar-files/*.aar; do
    lib=target/aar/$(basename "$aar" .aar)
    [ -n "$(ls -A "$lib/res" 2>/dev/null)" ] || continue
    res+=(-S "$lib/res")
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$lib/AndroidManifest.xml" | head -n 1)
    case "$package" in me.dm7.*) ;; *) packages+=("$package") ;; esac
done
mkdir -p target/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
    -J target/generated-sources/r -F target/ticodriver.ap_ \
    --extra-packages "$(IFS=:; echo "${packages[*]}")"
