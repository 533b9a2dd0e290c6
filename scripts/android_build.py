"""Build step run by Maven in generate-sources: unpacks the AARs that Maven copied to
target/aars (classes into target/classes, res/ rewritten for Debian's aapt 1), then runs aapt
once to make R for the app and the libraries and the resource apk that Robolectric loads.
Usage: python3 scripts/android_build.py <target dir> <app package>
"""
import glob, os, re, shutil, subprocess, sys, zipfile

target, package = sys.argv[1], sys.argv[2]
framework = "/usr/share/android-framework-res/framework-res.apk"
classes = os.path.join(target, "classes")
r_dir = os.path.join(target, "generated-sources", "r")
unpacked = os.path.join(target, "aar")
os.makedirs(classes, exist_ok=True)


def unzip_jar(data):
    import io
    with zipfile.ZipFile(io.BytesIO(data)) as jar:
        for name in jar.namelist():
            if name.endswith(".class") and not name.startswith("META-INF/"):
                jar.extract(name, classes)


def rewrite_res(res):
    """Three aapt 2 forms that aapt 1 rejects, and one attribute newer than its framework."""
    for path in glob.glob(os.path.join(res, "**", "*.xml"), recursive=True):
        text = open(path, encoding="utf-8").read()
        new = text
        if os.path.basename(os.path.dirname(path)).startswith("values"):
            new = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', new)
            new = re.sub(r'<attr format="[^"]*" name="(android:[^"]+)"', r'<attr name="\1"', new)
            new = re.sub(r'<attr name="android:lStar"\s*/>', "", new)
        else:
            new = new.replace('"@id/', '"@+id/')
        if new != text:
            open(path, "w", encoding="utf-8").write(new)


res_dirs, packages = [], []
for aar in sorted(glob.glob(os.path.join(target, "aars", "*.aar"))):
    name = os.path.basename(aar)[:-4]
    out = os.path.join(unpacked, name)
    if not os.path.exists(os.path.join(out, ".done")):
        shutil.rmtree(out, ignore_errors=True)
        with zipfile.ZipFile(aar) as z:
            z.extractall(out)
            for entry in z.namelist():
                if entry == "classes.jar" or (entry.startswith("libs/") and entry.endswith(".jar")):
                    unzip_jar(z.read(entry))
        if os.path.isdir(os.path.join(out, "res")):
            rewrite_res(os.path.join(out, "res"))
        open(os.path.join(out, ".done"), "w").close()
    manifest = os.path.join(out, "AndroidManifest.xml")
    res = os.path.join(out, "res")
    if os.path.isdir(res) and os.listdir(res) and os.path.exists(manifest):
        found = re.search(r'package="([^"]+)"', open(manifest, encoding="utf-8").read())
        if found and found.group(1) not in packages:
            res_dirs.append(res)
            packages.append(found.group(1))

shutil.rmtree(r_dir, ignore_errors=True)
os.makedirs(r_dir)
command = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "-M", "src/main/AndroidManifest.xml",
           "-S", "src/main/res"]
for res in res_dirs:
    command += ["-S", res]
if os.path.isdir("src/main/assets"):
    command += ["-A", "src/main/assets"]
apk = os.path.join(target, "vdpfiles.ap_")
command += ["-I", framework, "-J", r_dir, "--extra-packages", ":".join(packages), "-F", apk]
subprocess.run(command, check=True)

# core's classes read ColorStateListItem_android_lStar, whose attribute was taken out above.
core_r = os.path.join(r_dir, "androidx", "core", "R.java")
if os.path.exists(core_r):
    text = open(core_r, encoding="utf-8").read()
    index = re.search(r"int ColorStateListItem_lStar\s*=\s*(\d+);", text)
    if index and "ColorStateListItem_android_lStar" not in text:
        text = text.replace("public static final int ColorStateListItem_lStar",
                            "public static final int ColorStateListItem_android_lStar = %s;\n"
                            "        public static final int ColorStateListItem_lStar" % index.group(1), 1)
        open(core_r, "w", encoding="utf-8").write(text)

config = os.path.join(target, "test-classes", "com", "android", "tools")
os.makedirs(config, exist_ok=True)
with open(os.path.join(config, "test_config.properties"), "w") as out:
    out.write("android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=%s\n"
              % (os.path.abspath(apk), os.path.abspath("src/main/AndroidManifest.xml"), package))
