#!/bin/bash
# Stand-in (stubs/): no real service runs here; it only says what it was asked.
echo "$(basename "$0") (stand-in, no real service here) $*"
