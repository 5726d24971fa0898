#!/usr/bin/env bash
# Unpacks the classes.jar of each AAR in $1 into the class folder $2 (Maven puts no AAR on a class path).
set -euo pipefail
src=$1 dest=$2
mkdir -p "$dest"
[ -d "$src" ] || exit 0
tmp=$(mktemp -d)
trap 'rm -rf "$tmp"' EXIT
for aar in "$src"/*.aar; do
  [ -e "$aar" ] || continue
  name=$(basename "$aar" .aar)
  mkdir -p "$tmp/$name"
  if unzip -qo "$aar" classes.jar -d "$tmp/$name" 2>/dev/null; then
    unzip -qo "$tmp/$name/classes.jar" -d "$dest"
  fi
done
